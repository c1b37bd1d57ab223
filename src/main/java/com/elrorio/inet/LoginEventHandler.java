package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link LoginEvent}.
 */
public interface LoginEventHandler extends EventHandler
{
    /**
     * Called for LoginEvent and every subclass of it.
     */
    void onUserLogin(LoginEvent event);
}
