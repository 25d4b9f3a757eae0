/*
 * Base for sortable beans: compareTo casts its argument to BaseBean and defers to compareWith,
 * which returns 0 unless a subclass overrides it.
 */
package com.welravo.instavoice.beans;

public class BaseBean implements Comparable {
    public int sortOrder = 1;

    @Override
    public int compareTo(Object object) {
        return compareWith((BaseBean) object);
    }

    public int compareWith(BaseBean basebean) {
        return 0;
    }

}
