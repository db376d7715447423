package com.caldelio.tthelper

/**
 * Base URLs of the services. Each can be set through a system property of the same name, which
 * the start and the tests use to point the app at the stub server; the defaults are the real hosts.
 */
object AppConfig {
    /**
     * Each value is read once, when AppConfig is first used, so a property set after that has no
     * effect.
     */
    val DOU_YIN_BASE_URL: String = System.getProperty("DOU_YIN_BASE_URL", "https://v.douyin.com/")
    val ITEM_INFO_BASE_URL: String = System.getProperty("ITEM_INFO_BASE_URL", "https://www.iesdouyin.com/")
    val ZNJX_BASE_URL: String = System.getProperty("ZNJX_BASE_URL", "https://YOUR_ZNJX_HOST/")
}
