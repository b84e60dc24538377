package com.mivimex.mobile.android.pacificorp.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;

import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.view.PacBar;
import com.mivimex.mobile.android.pacificorp.viewmodels.PacViewModel;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Base for fragments backed by a PacViewModel. The view model's states reach onStateChanged while
 * the fragment is started, its inProgress flag shows the progress dialog, and the bind* helpers
 * keep views and observable fields in step until the view is destroyed.
 */
public abstract class MvvmPacFragment<VM extends PacViewModel> extends PacFragment {

    /**
     * Events between these fragments, for example a pager reset posted by a child screen.
     */
    public static final Bus bus = new Bus();

    private VM vm;

    private DialogNotifier dialog;

    private Disposable stateDisposable;

    private final List<Runnable> unbinds = new ArrayList<>();

    private Observable.OnPropertyChangedCallback progressCallback;

    /**
     * Subclasses return their view model, usually from a ViewModelProvider.
     */
    public abstract VM getViewModel();

    /**
     * The view model, fetched once through getViewModel().
     */
    public VM getVm() {
        if (vm == null) {
            vm = getViewModel();
        }
        return vm;
    }

    @Nullable
    public DialogNotifier getDialog() {
        return dialog;
    }

    public void setDialog(@Nullable DialogNotifier dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new DialogNotifier(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed before onStartViewModel, so states the view model posts while starting are
        // delivered.
        stateDisposable = getVm().getStateChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStateChanged);
        progressCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                showProgress(getVm().getInProgress().get());
            }
        };
        getVm().getInProgress().addOnPropertyChangedCallback(progressCallback);
        showProgress(getVm().getInProgress().get());
        onStartViewModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVmResume();
    }

    @Override
    public void onStop() {
        if (stateDisposable != null) {
            stateDisposable.dispose();
            stateDisposable = null;
        }
        if (progressCallback != null) {
            getVm().getInProgress().removeOnPropertyChangedCallback(progressCallback);
            progressCallback = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        for (Runnable unbind : unbinds) {
            unbind.run();
        }
        unbinds.clear();
        super.onDestroyView();
    }

    private void showProgress(Boolean inProgress) {
        if (dialog == null) {
            return;
        }
        if (Boolean.TRUE.equals(inProgress)) {
            dialog.progressBarDialog();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Called with every state the view model posts while this fragment is started.
     */
    public void onStateChanged(String state) {
    }

    /**
     * Called in onStart, after the state subscription is in place.
     */
    public void onStartViewModel() {
    }

    /**
     * Called in every onResume.
     */
    public void onVmResume() {
    }

    /**
     * Shows the view model's error message.
     */
    public void showError() {
        if (dialog != null) {
            dialog.errorNotification(getVm().getErrorMessage().get());
        }
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    /**
     * Runs the handler with the current value now and with every later one.
     */
    public <T> void bind(final ObservableField<T> field, final Function1<? super T, Unit> handler) {
        final Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                handler.invoke(field.get());
            }
        };
        field.addOnPropertyChangedCallback(callback);
        unbinds.add(() -> field.removeOnPropertyChangedCallback(callback));
        handler.invoke(field.get());
    }

    public void bind(final ObservableField<? extends CharSequence> field, final TextView view) {
        bind(field, value -> {
            view.setText(value);
            return Unit.INSTANCE;
        });
    }

    /**
     * Keeps the field and the edit text in step both ways.
     */
    public void bindTwoWay(final ObservableField<CharSequence> field, final EditText view) {
        bind(field, value -> {
            // Only a real difference is written, so typing does not reset the cursor.
            if (!TextUtils.equals(value, view.getText())) {
                view.setText(value);
            }
            return Unit.INSTANCE;
        });
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.equals(s, field.get())) {
                    field.set(s.toString());
                }
            }
        });
    }

    public void bindClick(View view, final Function0<Unit> handler) {
        view.setOnClickListener(v -> handler.invoke());
    }

    public void bindIsEnabled(ObservableField<Boolean> field, final View view) {
        bind(field, value -> {
            view.setEnabled(Boolean.TRUE.equals(value));
            return Unit.INSTANCE;
        });
    }

    public void bindVisibility(ObservableField<Boolean> field, final View view) {
        bind(field, value -> {
            view.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
            return Unit.INSTANCE;
        });
    }

    public void bindPacBarText(ObservableField<? extends CharSequence> field, final PacBar pacBar) {
        bind(field, value -> {
            pacBar.setTitleText(value != null ? value : "");
            return Unit.INSTANCE;
        });
    }
}
