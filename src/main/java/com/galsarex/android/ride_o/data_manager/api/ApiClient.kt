/*
 * Builds, once per object initialization, the single Retrofit-backed ApiInterface that all HTTP
 * calls go through. The init block sets up OkHttp first: TLS 1.2-only connection specs, 30-second
 * timeouts, a header interceptor and a logging interceptor. It then gives that client to Retrofit
 * with a lenient Gson converter and an RxJava call adapter, and creates the interface proxy last.
 * Callers reach the proxy through ApiClient.getApi().
 */
package com.galsarex.android.ride_o.data_manager.api

import android.os.Build
import android.util.Log

import com.galsarex.android.ride_o.utils.DeviceHelper
import com.google.gson.GsonBuilder

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {


   /**
    * Read from the ride_o.api.url system property, with the built-in host as the fallback. It must
    * end with a slash because the endpoint paths are relative and resolve against it.
    */
   private val baseUrl = System.getProperty("ride_o.api.url", "https://shuttle.example/")

    private val api: ApiInterface
    private val retrofit: Retrofit
    private val okHttpClient: OkHttpClient



    init {


        val protocolList = arrayOf(TlsVersion.TLS_1_2 )

        // This is the only spec given, so any connection that cannot negotiate TLS 1.2 with one of
        // these three AES-128-GCM suites fails during the handshake.
        val connectionSpecList = listOf(
            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(*protocolList).cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
            ).build()
        )

        val okhttpBuilder = OkHttpClient.Builder().run {
            connectTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            connectionSpecs(connectionSpecList)
            // This interceptor is added before the logging interceptor, so the logged requests
            // already carry these headers.
            addInterceptor(Interceptor { chain: Interceptor.Chain ->
                val request: Request = chain.request()

                val timeZone = TimeZone.getDefault()

                val clientTz = timeZone.id
                val versionName = DeviceHelper.getAppVersionName()
                val versionCode = DeviceHelper.getAppVersionCode()
                val device = Build.BRAND + "-" + Build.MODEL
                val release = Build.VERSION.RELEASE

                val requestBuilder: Request.Builder = request.newBuilder()
                requestBuilder.addHeader("clienttz", clientTz)
                // For example, version 1.4 with code 14 on brand B, model M, release 11 gives
                // Shuttle-1.4/14(B-M-android 11).
                requestBuilder.addHeader("User-Agent", "Shuttle-$versionName/$versionCode(${device}-android $release)")
                chain.proceed(requestBuilder.build())
            })
        }

        val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger  {
            override fun log(message: String) {
                Log.v("ApiInterface", "log: OkHttp3: $message")
            }
        })
        logging.level = HttpLoggingInterceptor.Level.BODY
        // Bodies are logged in full, but the value of the Authorization header is masked in the
        // log output.
        logging.redactHeader("Authorization")
        okhttpBuilder.addInterceptor(logging)


        okHttpClient = okhttpBuilder.build()

        val gson = GsonBuilder().run{
            setLenient()
            create()
        }

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()

        api = retrofit.create(ApiInterface::class.java)
    }

    /**
     * JvmName keeps the Java getter named getApi() instead of getGetApi(), and JvmStatic makes it
     * a static call.
     */
    @JvmStatic @get:JvmName("getApi")
    val getApi :ApiInterface
    get()=api
    }
