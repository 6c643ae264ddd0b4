// Stand-in for Firebase Auth's user: the one signed-in user, whose node database.json holds.
package com.google.firebase.auth;

public class FirebaseUser {

    public String getUid() {
        return "stand-in-user";
    }
}
