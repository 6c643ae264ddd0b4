// Stand-in for Firebase's DatabaseError: the stand-in database cancels no listener, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
