/*
 * Stores and replays abnormal ECG snippets for one user and device pair, held in userFlag and
 * deviceAddress and passed to every cache call. savePiece turns the raw samples into a
 * comma-separated string on a computation thread, attaches it to the piece, and inserts the piece
 * from an I/O thread. showPiece does the reverse: it loads the stored pieces on an I/O thread,
 * parses the chosen piece back into samples, builds a popup wave view and shows it on the main
 * thread. The loading flag blocks overlapping requests. showWarnList opens the warning list for
 * the same pair.
 */
package com.cynenix.micms.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.cynenix.micms.R;
import com.cynenix.micms.draw.EcgPopupWindow;
import com.cynenix.micms.ecgstore.AbNormalEcgPiece;
import com.cynenix.micms.ecgstore.EcgPieceCache;
import com.cynenix.micms.fragment.WarnListFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PieceManager {
    /**
     * Set when showPiece starts a load, and cleared on the main thread in the observer's onError
     * or onComplete.
     */
    boolean loading = false;
    private Activity activity;
    private EcgPieceCache pieceStore;
    private String userFlag;
    private String deviceAddress;

    public PieceManager(Context context, String userFlag, String deviceAddress) {
        // The context must be an Activity or the cast throws ClassCastException; it is later used
        // for the fragment manager and the popup.
        this.activity = (Activity) context;
        this.userFlag = userFlag;
        this.deviceAddress = deviceAddress;
        pieceStore = EcgPieceCache.getInstance(this.activity);
    }


    public void clearPiece() {
        this.pieceStore.clearAbNormalECGPiece(userFlag, deviceAddress);
    }

    public void savePiece(final AbNormalEcgPiece piece, short[] datas) {
        // A null sample array is filtered out here, so nothing is saved for it.
        Observable.just(datas).filter(new Predicate<short[]>() {
            @Override
            public boolean test(short[] shorts) throws Exception {
                return shorts != null;
            }
        }).subscribeOn(Schedulers.computation()).map(new Function<short[], String>() {
            @Override
            public String apply(short[] shorts) {
                StringBuilder strBuilder = new StringBuilder();
                // The last sample is appended without a trailing comma, so {3, -1, 7} becomes
                // "3,-1,7". The array must hold at least one sample, because a zero-length array
                // makes maxIndex -1.
                int maxIndex = shorts.length - 1;
                int index;
                for (index = 0; index < maxIndex; index++) {
                    strBuilder.append(shorts[index]).append(",");
                }
                strBuilder.append(shorts[maxIndex]);
                return strBuilder.toString();
            }
        }).doOnNext(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // The data string is set on the piece before the insert below, so it is stored
                // together with the piece.
                piece.setMDataSrc(s);
            }
        }).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                pieceStore.insert(piece);
            }
        });
    }

    public void setDeviceAddress(String address) {
        this.deviceAddress = address;
    }

    public void setUserFlag(String flag) {
        this.userFlag = flag;
    }

    public void showPiece(final int index, final View view, final ProgressBar progressBar) {


        // The bar is shown even when a load is already running, and it is hidden when that earlier
        // load ends.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (loading) {
            return;
        }
        loading = true;
        Observable
                .create(new ObservableOnSubscribe<AbNormalEcgPiece>() {
                    @Override
                    public void subscribe(ObservableEmitter<AbNormalEcgPiece> e)
                            throws Exception {
                        // Each call reloads every stored piece for the pair and picks one by
                        // position. An index outside the list throws IndexOutOfBoundsException and
                        // ends the stream in onError. An empty or missing list emits null, which
                        // RxJava 2 rejects, so that case also ends in onError.
                        List<AbNormalEcgPiece> list = pieceStore.loadAllPieces(userFlag, deviceAddress);
                        e.onNext(list != null && list.size() > 0 ? list.get(index) : null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .filter(new Predicate<AbNormalEcgPiece>() {
                    @Override
                    public boolean test(AbNormalEcgPiece piece) {
                        return piece != null;
                    }
                })
                .map(new Function<AbNormalEcgPiece, String>() {
                    @Override
                    public String apply(AbNormalEcgPiece piece) {
                        return piece.getMDataSrc();
                    }
                })
                .map(new Function<String, short[]>() {
                    @Override
                    public short[] apply(String dataSrc) {
                        // Reverses savePiece's encoding. An entry such as " -1" is trimmed before
                        // parsing, and any non-numeric entry throws NumberFormatException, which
                        // ends the stream in onError.
                        String[] datas = dataSrc.split(",");
                        int length = datas.length;

                        short[] waveDatas = new short[length];
                        for (int i = 0; i < length; i++) {
                            waveDatas[i] = Short.valueOf(datas[i].trim());
                        }
                        return waveDatas;
                    }
                }).map(new Function<short[], EcgPopupWindow>() {
            @Override
            public EcgPopupWindow apply(short[] datas) {
                // The popup is built off the main thread here and shown only after the switch to
                // the main thread below.
                return new EcgPopupWindow(activity).createPop(datas);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EcgPopupWindow>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(EcgPopupWindow ecgPopupWindow) {
                        // The popup is placed at the left edge of the window that holds view,
                        // shifted down by the popwave_view_ypos dimension in pixels.
                        int yMargin = (int) activity.getResources().getDimension(R.dimen.popwave_view_ypos);
                        ecgPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, yMargin);
                        // The source never calls its own onComplete, so this observer's onComplete
                        // is called directly to hide the bar and clear loading once the popup is
                        // shown.
                        onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Clearing the flag here lets a later showPiece call try again after a
                        // failure.
                        loading = false;
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        loading = false;
                    }

                });
    }

    public void showWarnList() {
        // Shows the warning list fragment for the current pair under the tag warn_list_fragment.
        WarnListFragment.newInstance(userFlag, deviceAddress)
                .show(activity.getFragmentManager(), "warn_list_fragment");
    }

}
