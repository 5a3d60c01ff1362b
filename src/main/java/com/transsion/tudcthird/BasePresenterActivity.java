/*
 * Ties a presenter to an AppCompat activity. createPresenter supplies the presenter, the activity
 * attaches itself as the view during onCreate, and it detaches again in onDestroy.
 */
package com.transsion.tudcthird;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.transsion.tudcthird.presenter.BasePresenter;

public abstract class BasePresenterActivity<V, T extends BasePresenter<V>> extends AppCompatActivity {

    public T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //在此方法调用 父方法前先去initPresenter
        presenter = createPresenter();
        if (presenter != null) {
            // This cast is unchecked, so the subclass must implement V; otherwise the presenter
            // later gets a view of the wrong type.
            presenter.attachView((V) this);
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected abstract T createPresenter();

}
