package androidx.core.app;

/**
 * A JobIntentService whose dequeue of work tolerates the SecurityException that
 * JobIntentService is known to throw when the system has already released the job's work; the
 * service then stops as if no work were left. It sits in JobIntentService's package because
 * dequeueWork is package-private.
 */
public abstract class FixedJobIntentService extends JobIntentService {

    /**
     * Only SecurityException is absorbed; every other exception from the base dequeue still
     * propagates.
     */
    @Override
    GenericWorkItem dequeueWork() {
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            // Null is what the base class returns for an empty queue, so no other stop path is
            // needed.
            return null;
        }
    }
}
