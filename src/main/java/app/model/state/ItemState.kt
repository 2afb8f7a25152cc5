/*
 * Four states a list item can be in, none carrying data.
 */
package app.model.state

sealed class ItemState {
    object Placeholder : ItemState()
    object Empty : ItemState()
    object Content : ItemState()
    object Loading : ItemState()
}
