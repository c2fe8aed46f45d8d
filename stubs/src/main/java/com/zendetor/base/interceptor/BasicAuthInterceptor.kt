// Stand-in for the base SDK's BasicAuthInterceptor (module com.zendetor.base): every request
// carries the project id and key as HTTP basic auth.
package com.zendetor.base.interceptor

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class BasicAuthInterceptor(private val user: String, private val password: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder().header("Authorization", Credentials.basic(user, password)).build()
        )
}
