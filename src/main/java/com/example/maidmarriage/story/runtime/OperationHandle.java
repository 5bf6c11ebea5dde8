/*
 * A read-only view of an operation's lifecycle status and whether it holds back story advance. The
 * nested record and the factories build fixed, already-completed handles, which do not block
 * advance unless asked to.
 */
package com.example.maidmarriage.story.runtime;

/** 动作或副作用生命周期句柄。 */
public interface OperationHandle {

    enum Status { PENDING, RUNNING, COMPLETED, CANCELLED }

    Status status();

    boolean blocksAdvance();

    default boolean isTerminal() {
        return status() == Status.COMPLETED || status() == Status.CANCELLED;
    }

    record ImmutableOperationHandle(Status status, boolean blocksAdvance)
            implements OperationHandle {
    }

    static OperationHandle completed() {
        return new ImmutableOperationHandle(Status.COMPLETED, false);
    }

    static OperationHandle completed(boolean blocksAdvance) {
        return new ImmutableOperationHandle(Status.COMPLETED, blocksAdvance);
    }
}
