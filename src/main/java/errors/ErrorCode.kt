package errors

import com.dratanex.network.client.ApiException

/** The server's error code carried by this failure, or null when it is not a server error. */
fun Throwable.errorCode(): Int? = (this as? ApiException)?.code
