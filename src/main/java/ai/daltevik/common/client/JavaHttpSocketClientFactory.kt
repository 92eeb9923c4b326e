/*
 * Creates JavaHttpSocketClient instances that share one url and input class, taking the listener,
 * method and context on each call and leaving the mapper at its default.
 */
package ai.daltevik.common.client

import ai.daltevik.common.transport.HalfDuplexSocketClient
import ai.daltevik.common.transport.HttpMethod
import ai.daltevik.common.transport.HttpSocketClientFactory
import ai.daltevik.common.transport.HttpSocketContext

import kotlin.reflect.KClass

class JavaHttpSocketClientFactory<I: Any, O: Any>(
    private val url: String,
    private val inputClass: KClass<I>
) : HttpSocketClientFactory<I, O> {

    override fun create(listener: HalfDuplexSocketClient.Listener<I, O>, method: HttpMethod, context: HttpSocketContext): JavaHttpSocketClient<I, O> {
        return JavaHttpSocketClient(url, inputClass, listener, method, context)
    }
}
