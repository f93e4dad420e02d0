// Stand-in for the ActiveAndroid ORM query builder: new Select().from(C).where(..).orderBy(..).execute().
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
