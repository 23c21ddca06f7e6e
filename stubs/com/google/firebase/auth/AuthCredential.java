// Stand-in for Firebase Auth: what signInWithCredential takes.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
