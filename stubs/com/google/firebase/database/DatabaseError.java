// Stand-in for Firebase Realtime Database (see FirebaseDatabase): the in-memory tree reports no errors.
package com.google.firebase.database;

public class DatabaseError {
}
