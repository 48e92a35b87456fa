/*
 * Defers building a ViewModel until invoke runs, holding every argument a Koin lookup needs. The
 * constructor used sets kind and what owner holds: the Fragment constructor sets kind 1, the Scope
 * constructor kind 0. Invoke then passes the stored class, producers, key and qualifier either to
 * GetViewModelKt.a with the Scope or to ViewModelLazyKt.c with the Fragment, so each call makes a
 * fresh lookup with no caching here.
 */
package app.viewmodel;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

import kotlin.reflect.KClass;

import org.koin.androidx.viewmodel.ext.android.ViewModelLazyKt;
import org.koin.core.qualifier.Qualifier;
import org.koin.core.scope.Scope;
import org.koin.viewmodel.GetViewModelKt;

public final class FragmentViewModelLazy implements Function0 {
    public final Function0 extrasProducer;
    public final Function0 factoryProducer;
    public final int kind;
    /**
     * Typed Object because it holds either a Fragment or a Scope; kind records which, and invoke
     * casts on that basis.
     */
    public final Object owner;
    public final Qualifier qualifier;
    public final Function0 storeProducer;
    public final KClass viewModelClass;
    public final String key;

    /**
     * Fragment-owned form; kind 1 routes invoke to ViewModelLazyKt.c with the arguments in this
     * same order.
     */
    public FragmentViewModelLazy(Function0 storeProducer, Function0 factoryProducer, Fragment owner, KClass viewModelClass, String key, Qualifier qualifier, Function0 extrasProducer) {
        this.kind = 1;
        this.storeProducer = storeProducer;
        this.factoryProducer = factoryProducer;
        this.owner = owner;
        this.viewModelClass = viewModelClass;
        this.key = key;
        this.qualifier = qualifier;
        this.extrasProducer = extrasProducer;
    }

    /**
     * Scope-owned form; kind 0 routes invoke to GetViewModelKt.a, whose argument order this
     * constructor mirrors.
     */
    public FragmentViewModelLazy(KClass viewModelClass, Function0 storeProducer, String key, Function0 factoryProducer, Qualifier qualifier, Scope owner, Function0 extrasProducer) {
        this.kind = 0;
        this.viewModelClass = viewModelClass;
        this.storeProducer = storeProducer;
        this.key = key;
        this.factoryProducer = factoryProducer;
        this.qualifier = qualifier;
        this.owner = owner;
        this.extrasProducer = extrasProducer;
    }

    @Override
    public final Object invoke() {
        // kind 0：owner 为 Scope；其他：owner 为 Fragment
        switch (kind) {
            case 0:
        // The cast holds because only the Scope constructor sets kind 0.
        return GetViewModelKt.a(viewModelClass, storeProducer, key, factoryProducer, qualifier, (Scope) owner, extrasProducer);
            default:
        // Any kind other than 0 is treated as Fragment-owned, so a new kind value would need its
        // own case before this cast.
        return ViewModelLazyKt.c(this.storeProducer, this.factoryProducer, (Fragment) owner, viewModelClass, key, qualifier, extrasProducer);
        }
    }
}
