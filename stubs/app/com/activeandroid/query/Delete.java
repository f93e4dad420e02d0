// Stand-in for the ActiveAndroid ORM query builder: new Delete().from(C).where(..).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
