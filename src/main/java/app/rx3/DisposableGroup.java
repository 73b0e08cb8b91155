/*
 * Holds a mutable set of Disposables that can be disposed together. Each of add, delete, clear,
 * dispose and size reads the volatile disposed flag once without locking and again inside
 * synchronized(this). After disposal these calls therefore return without taking the lock, while
 * calls that race with dispose still see one consistent state. clear and dispose detach the whole
 * set under the lock and dispose its members after releasing it; clear leaves the group usable,
 * while dispose closes it for good.
 */
package app.rx3;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;


/**
 * Once disposed it stays disposed; size() then reports 0 and delete() false.
 */
public final class DisposableGroup implements Disposable, DisposableContainer {

    /**
     * Created lazily on the first add and set to null by clear and dispose, so null means empty.
     */
    OpenHashSet<Disposable> resources;

    volatile boolean disposed;

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");
        // After disposal the argument is disposed immediately and false is returned, so nothing
        // added late is left running.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = resources;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        // Disposes only a member that was actually removed; an unknown or already removed
        // disposable is left untouched and gives false.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /** Removes the disposable from this group without disposing it. */
    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            OpenHashSet<Disposable> set = resources;
            if (set != null && set.remove(disposable)) {
                return true;
            }
        }

        return false;
    }

    public void clear() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            set = resources;
            resources = null;
        }

        // Members are disposed outside the lock, so their dispose code does not run while this
        // group's monitor is held.
        disposeAll(set);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        OpenHashSet<Disposable> set;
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
     * Every member is disposed even when some throw; fatal errors are rethrown at once, one other is rethrown via
     * wrapOrThrow and several as one CompositeException.
     */
    void disposeAll(OpenHashSet<Disposable> set) {
        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        // The keys array can hold null slots, which the instanceof check skips.
        Object[] array = set.keys();

        for (Object value : array) {
            if (value instanceof Disposable) {
                try {
                    ((Disposable) value).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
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
            OpenHashSet<Disposable> set = resources;
            return (set != null ? set.size() : 0);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
