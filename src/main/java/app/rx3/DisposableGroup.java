package app.rx3;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

import checks.ArgChecker;
import collections.ResizableArray;
import disposables.DisposableContainer;
import errors.ErrorReporter;

/**
 * Once disposed it stays disposed; size() then reports 0 and contains() false.
 */
public final class DisposableGroup implements Disposable, DisposableContainer {

    ResizableArray<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean add(Disposable disposable) {
        ArgChecker.requireNonNull(disposable, "disposable is null");
        // The volatile read skips the lock after disposal; the second check under the lock covers
        // a concurrent dispose().
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    ResizableArray<Disposable> set = resources;
                    if (set == null) {
                        set = new ResizableArray<>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        // Reached only after disposal: the argument is disposed at once and false is returned.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        // Disposes only what was actually in the group.
        if (contains(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /** Removes the disposable from this group without disposing it. */
    @Override
    public boolean contains(Disposable disposable) {
        ArgChecker.requireNonNull(disposable, "disposables is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            ResizableArray<Disposable> set = resources;
            if (set != null && set.remove(disposable)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Disposes current members but, unlike dispose(), leaves the group usable for later adds.
     */
    public void clear() {
        if (disposed) {
            return;
        }
        ResizableArray<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            set = resources;
            resources = null;
        }

        // Members are disposed outside the lock, so it is never held while their dispose code
        // runs.
        disposeAll(set);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        ResizableArray<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = resources;
            resources = null;
        }

        disposeAll(set);
    }

    /**
     * Every member is disposed even when some throw; each error is reported, one is rethrown via
     * wrapOrThrow and several as one CompositeException.
     */
    void disposeAll(ResizableArray<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        Object[] array = set.toArray();

        for (Object value : array) {
            // instanceof also skips any null entries.
            if (value instanceof Disposable) {
                try {
                    ((Disposable) value).dispose();
                } catch (Throwable ex) {
                    ErrorReporter.report(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    public int size() {
        if (disposed) {
            return 0;
        }
        synchronized (this) {
            if (disposed) {
                return 0;
            }
            ResizableArray<Disposable> set = resources;
            return (set != null ? set.size() : 0);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
