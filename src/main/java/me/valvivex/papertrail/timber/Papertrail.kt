package me.valvivex.papertrail.timber

import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.PatternLayout
import ch.qos.logback.classic.spi.ILoggingEvent

import com.papertrailapp.logback.Syslog4jAppender

import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig
import org.slf4j.LoggerFactory

/**
 * Papertrail log service integration with slf4j
 */
object Papertrail {
    /**
     * Initialize slf4j with papertrail integration, sending over Syslog4j with SSL/TCP
     *
     * @param system    System identifier
     * @param program   Program identifier
     * @param host      Host address
     * @param port      Port
     */
    fun init(system: String, program: String, host: String, port: Int) {
        // get slf4j logger context
        val context = LoggerFactory.getILoggerFactory() as LoggerContext
        // Reset drops any earlier logback setup, including loaded config files and root appenders,
        // so calling init again replaces rather than duplicates the Papertrail appender.
        context.reset()
        // configure papertrail appender
        val config = SSLTCPNetSyslogConfig()
        config.host = host
        config.port = port
        config.isSendLocalName = false
        // The layout already writes the timestamp and system name, so syslog4j must not add its
        // own.
        config.isSendLocalTimestamp = false
        config.maxMessageLength = 128000
        // configure papertrail layout
        val layout = PatternLayout()
        layout.context = context
        // Yields lines like "Mar 05 14:02:09 web api: com.x.Foo INFO  started".
        layout.pattern = "%d{MMM dd HH:mm:ss} $system $program: %logger{35} %-5level %m%n"
        layout.start()
        // configure papertrail logger with layout
        val appender = Syslog4jAppender<ILoggingEvent>()
        appender.context = context
        appender.setSyslogConfig(config)
        appender.layout = layout
        appender.start()
        // configure papertrail with an asynchronous wrapper
        val asyncAppender = AsyncAppender()
        asyncAppender.addAppender(appender)
        asyncAppender.start()
        // append appender to the root logger
        val rootLogger = LoggerFactory.getLogger("ROOT") as ch.qos.logback.classic.Logger
        rootLogger.addAppender(asyncAppender)
    }
}
