package app.annotation

import com.dratanex.network.dto.BaseResponse
import okhttp3.ResponseBody
import retrofit2.Converter

/**
 * Unwraps the server's envelope: code 100000 gives its data, any other code throws ApiException
 * with the server's code and message.
 */
class BodyConvert(private val converter: Converter<ResponseBody, *>) : Converter<ResponseBody, Any> {
    override fun convert(value: ResponseBody): Any? {
        val response = converter.convert(value) as BaseResponse<*>? ?: return null
        return response.toResult().getOrThrow()
    }
}
