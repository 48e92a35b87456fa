package com.dratanex.network.client

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets API methods return `Result<T>`: the body converter is asked for T, and any failure
 * (transport, HTTP status, or an ApiException from the envelope) becomes Result.failure.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        if (getRawType(callType) != Result::class.java || callType !is ParameterizedType) return null
        val bodyType = getParameterUpperBound(0, callType)
        return object : CallAdapter<Any, Call<Result<Any?>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<Result<Any?>> = ResultCall(call, bodyType == Unit::class.java)
        }
    }
}

private class ResultCall(private val delegate: Call<Any>, private val unitBody: Boolean) : Call<Result<Any?>> {
    override fun enqueue(callback: Callback<Result<Any?>>) {
        delegate.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                callback.onResponse(this@ResultCall, Response.success(toResult(response)))
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                callback.onResponse(this@ResultCall, Response.success(Result.failure(t)))
            }
        })
    }

    override fun execute(): Response<Result<Any?>> = try {
        Response.success(toResult(delegate.execute()))
    } catch (e: IOException) {
        Response.success(Result.failure(e))
    } catch (e: RuntimeException) {
        Response.success(Result.failure(e))
    }

    private fun toResult(response: Response<Any>): Result<Any?> = when {
        !response.isSuccessful -> Result.failure(HttpException(response))
        response.body() == null && unitBody -> Result.success(Unit)
        else -> Result.success(response.body())
    }

    override fun clone(): Call<Result<Any?>> = ResultCall(delegate.clone(), unitBody)
    override fun isExecuted(): Boolean = delegate.isExecuted
    override fun cancel() = delegate.cancel()
    override fun isCanceled(): Boolean = delegate.isCanceled
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
