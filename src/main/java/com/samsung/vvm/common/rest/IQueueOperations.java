/*
 * Adds a command to the execution queue, or stops the queue.
 */
package com.samsung.vvm.common.rest;

public interface IQueueOperations {

    void addCommand(IHttpCommand command);

    boolean kill();
}
