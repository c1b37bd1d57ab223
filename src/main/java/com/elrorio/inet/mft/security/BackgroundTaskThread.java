package com.elrorio.inet.mft.security;

class BackgroundTaskThread
        extends Thread {

    final PasswordPolicy2 owner;

    BackgroundTaskThread(PasswordPolicy2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PasswordPolicy2.runExpiryCheck(owner);
    }
}
