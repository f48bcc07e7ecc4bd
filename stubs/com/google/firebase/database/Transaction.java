// Stand-in for the Firebase Realtime Database (not served here): a transaction's handler and outcome.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;

        private Result(boolean success) {
            this.success = success;
        }
    }

    public static Result success(MutableData resultData) {
        // Ignores resultData, unlike Firebase, whose Result carries that data to commit.
        return new Result(true);
    }

    public static Result abort() {
        return new Result(false);
    }
}
