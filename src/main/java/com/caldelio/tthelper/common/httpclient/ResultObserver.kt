package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Response

/**
 * Runs the request on the IO scheduler and delivers results on the Android main thread, so the
 * observer can touch views.
 */
fun <T: Any> Observable<Response<T>>.executeResult(subscriber: ResultObserver<T>) {
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber)
}
