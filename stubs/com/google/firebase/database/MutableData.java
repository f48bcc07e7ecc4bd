// Stand-in for the Firebase Realtime Database (not served here): the data a transaction changes.
package com.google.firebase.database;

import com.google.firebase.StubStore;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return StubStore.fromPlain(value, valueType);
    }

    public void setValue(Object value) {
        this.value = StubStore.toPlain(value);
    }
}
