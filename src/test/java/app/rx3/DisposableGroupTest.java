package app.rx3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public class DisposableGroupTest {

    /** remove disposes a member, delete only lets it go; after dispose, an added one is disposed at once. */
    @Test
    public void removeDeleteAndAddAfterDispose() {
        DisposableGroup group = new DisposableGroup();
        Disposable removed = Disposables.empty();
        Disposable deleted = Disposables.empty();
        group.add(removed);
        group.add(deleted);
        assertTrue(group.remove(removed));
        assertTrue(removed.isDisposed());
        assertTrue(group.delete(deleted));
        assertFalse(deleted.isDisposed());

        group.dispose();
        Disposable late = Disposables.empty();
        assertFalse(group.add(late));
        assertTrue(late.isDisposed());
    }
}
