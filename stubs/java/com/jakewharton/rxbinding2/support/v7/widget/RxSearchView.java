// Stand-in for rxbinding-appcompat-v7's RxSearchView (com.jakewharton.rxbinding2.support.v7.widget;
// the served one takes the old support-library SearchView): queryTextChanges for the AndroidX
// SearchView. Emits the current query on subscribe, then each change; it takes over the view's
// OnQueryTextListener while subscribed.
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.appcompat.widget.SearchView;

import com.jakewharton.rxbinding2.InitialValueObservable;
import com.jakewharton.rxbinding2.internal.Preconditions;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class RxSearchView {
    private RxSearchView() {
    }

    public static InitialValueObservable<CharSequence> queryTextChanges(final SearchView view) {
        Preconditions.checkNotNull(view, "view == null");
        return new InitialValueObservable<CharSequence>() {
            @Override
            protected void subscribeListener(final Observer<? super CharSequence> observer) {
                if (!Preconditions.checkMainThread(observer))
                    return;
                final MainThreadDisposable disposable = new MainThreadDisposable() {
                    @Override
                    protected void onDispose() {
                        view.setOnQueryTextListener(null);
                    }
                };
                view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (!disposable.isDisposed())
                            observer.onNext(newText);
                        return true;
                    }
                });
                observer.onSubscribe(disposable);
            }

            @Override
            protected CharSequence getInitialValue() {
                return view.getQuery();
            }
        };
    }
}
