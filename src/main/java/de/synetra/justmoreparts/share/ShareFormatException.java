package de.synetra.justmoreparts.share;

/** Interner Abbruch des Decoders mit seinem Status. */
final class ShareFormatException extends Exception {
    private final ShareStatus status;

    ShareFormatException(ShareStatus status) {
        // Without suppression or stack trace, this is cheap to throw. The message is the status
        // name.
        super(status.name(), null, false, false);
        this.status = status;
    }

    ShareStatus status() {
        return status;
    }
}
