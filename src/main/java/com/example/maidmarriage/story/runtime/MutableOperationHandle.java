/*
 * An operation handle whose status moves from PENDING to RUNNING to a terminal state through an
 * atomic reference, so several threads can read and update it. Calling start after the handle has
 * left PENDING throws. complete and cancel work from PENDING or RUNNING.
 */
package com.example.maidmarriage.story.runtime;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/** 内容 binding 可持有并更新操作生命周期的线程安全 handle。 */
public final class MutableOperationHandle implements OperationHandle {

    private final AtomicReference<Status> status = new AtomicReference<>(Status.PENDING);
    private final boolean blocksAdvance;

    public MutableOperationHandle(boolean blocksAdvance) {
        this.blocksAdvance = blocksAdvance;
    }

    @Override
    public Status status() { return status.get(); }

    @Override
    public boolean blocksAdvance() { return blocksAdvance; }

    public void start() {
        transition(Status.PENDING, Status.RUNNING);
    }

    public void complete() { terminal(Status.COMPLETED); }

    public void cancel() { terminal(Status.CANCELLED); }

    /**
     * Retries the compare-and-set until it succeeds or some call has already reached COMPLETED or
     * CANCELLED, so the first terminal call wins; for example, complete after cancel leaves
     * CANCELLED.
     */
    private void terminal(Status target) {
        Status current = status.get();
        while (current != Status.COMPLETED && current != Status.CANCELLED) {
            if (status.compareAndSet(current, target)) return;
            current = status.get();
        }
    }

    private void transition(Status expected, Status target) {
        Objects.requireNonNull(target, "target");
        if (!status.compareAndSet(expected, target)) {
            throw new IllegalStateException(
                    "Cannot transition operation from " + status.get() + " to " + target);
        }
    }
}
