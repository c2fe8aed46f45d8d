// Stand-in for the base SDK's utilities (module com.zendetor.base): hex text, JSON and the
// Retrofit client. The JVM system property zendetor.rpc.url, where set, replaces the base URL
// that a caller names (tests point it at the stand-in service on this machine).
package com.zendetor.base.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HexUtils {
    fun decodeWithPrefix(hex: String): String =
        String(hex.removePrefix("0x").chunked(2).map { it.toInt(16).toByte() }.toByteArray(), Charsets.UTF_8)

    fun encodeWithPrefix(text: String): String =
        "0x" + text.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }
}

fun String.json2Map(): Map<String, Any?> = Gson().fromJson(this, object : TypeToken<Map<String, Any?>>() {}.type)

object NetworkUtil {
    const val BASE_URL_PROPERTY = "zendetor.rpc.url"

    private val okHttpClient = OkHttpClient()

    fun getOkHttpClient(): OkHttpClient = okHttpClient

    fun getRetrofit(baseUrl: String, client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
}
