package com.dratanex.network.client

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import kotlin.coroutines.Continuation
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

/**
 * Retrofit's `create`, for interfaces whose suspend methods return `Result<T>`. When the answer
 * comes before the caller suspends, Retrofit hands back the Result object itself, while Kotlin's
 * caller takes a direct return as the Result's inner value (only a resumed call passes the Result
 * object); the caller then fails with a ClassCastException. This returns the inner value there.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Retrofit.createWithResults(service: Class<T>): T {
    val api = create(service)
    val unbox = Result::class.java.getDeclaredMethod("unbox-impl")
    return Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
        val value = try {
            method.invoke(api, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
        if (value is Result<*> && args?.lastOrNull() is Continuation<*>) unbox.invoke(value) else value
    } as T
}
