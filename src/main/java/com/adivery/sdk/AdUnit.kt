/*
 * Turns an ad response JSON into AdUnit objects once the files it refers to are cached. load
 * accepts a response that has a bundle or a NATIVE placement type, then runs parseAd off the
 * calling thread. build starts caching the bundle and media URLs, builds one child unit per
 * config.extra_configs entry, waits for the caching, hands the data to the MediaLoader and returns
 * the unit. The unit goes to the consumer, and failures go to onAdLoadFailed through onLoadError.
 */
package com.adivery.sdk

import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

/**
 * One parsed ad: its bundle URL, media id to URL map, config JSON with its AdConfig, and the
 * callback that load failures reach. Instances come only from the Factory.
 */
internal class AdUnit<Callback : AdCallback> private constructor(
    val bundleUrl: String,
    val mediaUrls: JSONObject,
    val config: JSONObject,
    val adConfig: AdConfig,
    val callback: Callback?
) {
    lateinit var children: List<AdUnit<Callback>>


    /**
     * Read from config at construction; optJSONObject yields null when there is no events object.
     */
    val events = AdEvents(config.optJSONObject("events"))

    companion object Factory {

        fun <Callback : AdCallback> load(
            data: JSONObject,
            callback: Callback?,
            mediaLoader: MediaLoader,
            adObjectConsumer: ResultConsumer<AdUnit<Callback>>
        ) {
            // A response with neither a bundle nor a NATIVE placement fails at once, with no async
            // work.
            if (data.has("bundle") || isNativeAd(data)) {

                AsyncTask.supplyAsync {
                    parseAd(
                        data,
                        callback,
                        mediaLoader
                    )
                }
                    .thenAccept(adObjectConsumer)
                    .exceptionally { onLoadError(callback, it) }

            } else {
                callback!!.onAdLoadFailed("No Ad found to show")
                return
            }

        }

        private fun <Callback : AdCallback> parseAd(
            data: JSONObject,
            callback: Callback?,
            mediaLoader: MediaLoader
        ) = try {
            // JSON errors are rethrown as AdException, which carries a message meant for the
            // callback.
            build(data, callback, mediaLoader)
        } catch (e: JSONException) {
            throw AdException(
                "Internal error: failed to parse ad params.",
                e
            )
        }

        // Builds a child ad unit from an extra config; it shares the parent's bundle.
        private fun <Callback : AdCallback> buildWithoutBundle(
            data: JSONObject,
            bundleUrl: String,
            callback: Callback?,
            mediaLoader: MediaLoader
        ): AdUnit<Callback> {
            val loadMediaTask = LinkedList<AsyncTask<Void>>()

            val mediaArray = data.getJSONArray("media")
            val mediaUrls = JSONObject()
            if (mediaArray.length() > 0) {
                (0 until mediaArray.length()).map {
                    val item = mediaArray.getJSONObject(it)
                    val mediaUrl = item.getString("url")
                    mediaUrls.put(item.getString("id"), mediaUrl)
                    AsyncTask.runAsync(CacheService.cache(item.getString("url")))
                }.toCollection(loadMediaTask)
            }
            // media is removed first, so this unit's config and the MediaLoader see only the
            // remaining keys.
            data.remove("media")
            // Blocks until this child's media are cached; build runs children one after another.
            AsyncTask.allOf(*loadMediaTask.toTypedArray()).await()
            mediaLoader.load(data)
            return AdUnit(bundleUrl, mediaUrls, data, AdConfig(data), callback)
        }


        private fun onLoadError(
            callback: AdCallback?,
            e: Throwable
        ): Nothing? {
            Logger.error(
                "Failed to load ad.",
                e
            )
            // Only an AdException cause supplies the message; any other failure reads Internal
            // error.
            val errorMessage =
                if (e.cause is AdException) {
                    e.cause!!.message

                } else {
                    "Internal error"
                }
            callback!!.onAdLoadFailed(errorMessage!!)
            return null
        }

        private fun isNativeAd(data: JSONObject): Boolean {
            try {
                data.apply {
                    if (has("config")) {
                        // A missing config or placement_type, or a non-string value, throws and is
                        // caught below, giving false.
                        val placement_type = getJSONObject("config").getString("placement_type")
                        if (placement_type == "NATIVE") {
                            return true
                        }
                    }
                }
            } catch (ex: Exception) {

            }
            return false
        }

        private fun <Callback : AdCallback> build(
            data: JSONObject,
            callback: Callback?,
            mediaLoader: MediaLoader
        ): AdUnit<Callback> {
            val loadBundleTask = ArrayList<AsyncTask<Void>>()
            // Stays empty for a native ad without a bundle, and every child receives this same
            // value.
            var bundleUrl = ""
            if (data.has("bundle")) {
                bundleUrl = data.getString("bundle")
                loadBundleTask.add(AsyncTask.runAsync(CacheService.cache(bundleUrl)))
            }

            // media is required: getJSONArray throws when it is absent. For
            // [{id:a,url:u1},{id:b,url:u2}], mediaUrls becomes {a:u1,b:u2} and two cache tasks
            // join the bundle's.
            val mediaArray = data.getJSONArray("media")
            val mediaUrls = JSONObject()
            if (mediaArray.length() > 0) {
                (0 until mediaArray.length()).map {
                    val item = mediaArray.getJSONObject(it)
                    mediaUrls.put(item.getString("id"), item.getString("url"))
                    AsyncTask.runAsync(CacheService.cache(item.getString("url")))
                }.toCollection(loadBundleTask)
            }

            val extraConfigs = data.optJSONObject("config")?.optJSONArray("extra_configs")
            Logger.debug("extra config: $extraConfigs")

            val childAds = arrayListOf<AdUnit<Callback>>()

            if (extraConfigs != null) {
                (0 until extraConfigs.length()).map {
                    extraConfigs.getJSONObject(it)
                }.forEach {

                    childAds.add(
                        buildWithoutBundle(
                            it, bundleUrl, callback, mediaLoader
                        )
                    )
                }

            }

            // Unlike a child, the parent keeps only the config object, not the whole response.
            val config = data.getJSONObject("config")
            // Waits for the bundle and all parent media before the MediaLoader runs and the unit
            // is returned.
            AsyncTask.allOf(*loadBundleTask.toTypedArray()).await()
            mediaLoader.load(data)
            return AdUnit(
                bundleUrl, mediaUrls, config, AdConfig(config), callback
            ).apply {
                children = childAds
            }
        }

    }
}
