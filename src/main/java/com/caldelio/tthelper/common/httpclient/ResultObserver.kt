package com.caldelio.tthelper.common.httpclient

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Runs the request on the IO scheduler and delivers results on the Android main thread, so the
 * observer can touch views.
 */
fun <T: Any> Observable<Response<T>>.executeResult(subscriber: ResultObserver<T>) {
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(subscriber)
}

/**
 * Reports a 2xx response's body to onSuccess; an HTTP error status reaches onFailure as not a
 * network error, and an IOException (no connection, timeout) as one.
 */
abstract class ResultObserver<T> : Observer<Response<T>> {

    abstract fun onSuccess(result: T?)

    abstract fun onFailure(e: Throwable, isNetWorkError: Boolean)

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(response: Response<T>) {
        if (response.isSuccessful) {
            onSuccess(response.body())
        } else {
            onFailure(HttpException(response), false)
        }
    }

    override fun onError(e: Throwable) {
        onFailure(e, e is IOException)
    }

    override fun onComplete() {
    }
}
