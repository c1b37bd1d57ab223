package com.elrorio.inet.mft.security;

class BackgroundTaskThread
        extends Thread {

    final PasswordPolicyService owner;

    BackgroundTaskThread(PasswordPolicyService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PasswordPolicyService.runExpiryCheck(owner);
    }
}
