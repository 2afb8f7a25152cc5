/*
 * Collects SQL WHERE fragments and their bound arguments for the provider's update, query and
 * delete calls, joining fragments with AND in call order.
 */
package app.db;

import android.text.TextUtils;

import java.util.List;

public class SelectionBuilder {
    public StringBuilder selection = new StringBuilder();
    public List<String> args = new java.util.ArrayList<String>();

    /**
     * A null or empty selection is skipped along with its args. Each fragment is wrapped in
     * parentheses so an OR inside it keeps its meaning. Args are stored through toString, so each
     * element must be non-null.
     */
    public <T> void where(String selection, T... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return;
        }

        if (this.selection.length() != 0) {
            this.selection.append(" AND ");
        }
        this.selection.append("(").append(selection).append(")");

        if (selectionArgs != null) {
            for (T item : selectionArgs) {
                args.add(item.toString());
            }
        }
    }

    public String getSelection() {
        return selection.toString();
    }

    /**
     * Returns an empty array, not null, when no arguments were added.
     */
    public String[] getArgs() {
        String[] result = new String[args.size()];
        return args.toArray(result);
    }

}
