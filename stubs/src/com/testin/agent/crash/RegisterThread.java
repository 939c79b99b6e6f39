/*
 * Part of the Testin agent stand-in (not served): registers the app with the report service and
 * then watches for crashes, off the main thread.
 */
package com.testin.agent.crash;

class RegisterThread extends Thread {
    private final AgentRegistrar registrar;

    RegisterThread(AgentRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public void run() {
        if (registrar.checkPermissions()) {
            registrar.ensureInfoLoaded(registrar.context);
            registrar.registerApp(registrar.context);
            registrar.startCrashHandler(registrar.context);
        }
    }
}
