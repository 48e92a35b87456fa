/*
 * Plugs into Retrofit as a Gson-backed converter factory that by default reads each response body
 * as BaseResponse around the declared return type and hands that converter to BodyConvert. Methods
 * carrying BridgeMethod skip the wrapper and parse straight into the declared type. Request bodies
 * and strings go to plain Gson unchanged.
 */
package app.annotation

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dratanex.network.dto.BaseResponse
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BaseResponseConverterFactory(gson: Gson) : Converter.Factory() {

    private val gsonFactory: GsonConverterFactory = GsonConverterFactory.create(gson)

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type, annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // A BridgeMethod anywhere in the array selects direct parsing, so a declared User is read
        // as User.
        for (annotation in annotations) {
            if (annotation is BridgeMethod) {
                return gsonFactory.responseBodyConverter(type, annotations, retrofit)
            }
        }
        // Otherwise a declared User becomes BaseResponse<User>; a null Gson converter returns null
        // here.
        val typeAdapter = TypeToken.getParameterized(BaseResponse::class.java, type).type
        val converter = gsonFactory.responseBodyConverter(typeAdapter, annotations, retrofit) ?: return null

        return BodyConvert(converter)
    }

    override fun stringConverter(
        type: Type, annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {
        return gsonFactory.stringConverter(type, annotations, retrofit)
    }
}
