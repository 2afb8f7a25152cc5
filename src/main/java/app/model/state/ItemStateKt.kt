/*
 * Every ItemState except Placeholder is shown as a list item.
 */
package app.model.state

fun ItemState.displayAsListItem(): Boolean {
    return this !is ItemState.Placeholder
}
