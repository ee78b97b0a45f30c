package com.velrilio.recorder;

/**
 * Listens to the microphone for blowing while the windmill screen asks it to.
 */
public interface WindmillController {

    /** Starts listening, unless it listens already. */
    void start();

    /** Stops listening; start listens again. */
    void shutDown();

    /** Stops listening and lets go of the screen that was told of the blowing. */
    void destory();
}
