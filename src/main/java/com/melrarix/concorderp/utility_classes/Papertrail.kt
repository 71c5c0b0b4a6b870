package com.melrarix.concorderp.utility_classes

import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.PatternLayout
import ch.qos.logback.classic.spi.ILoggingEvent
import com.papertrailapp.logback.Syslog4jAppender
import org.productivity.java.syslog4j.impl.net.tcp.ssl.SSLTCPNetSyslogConfig
import org.slf4j.LoggerFactory

object Papertrail {

    fun init(system: String, program: String, host: String, port: Int) {
        val context = LoggerFactory.getILoggerFactory() as LoggerContext
        //  since we're configuring this in the code, clear out anything else
        context.reset()

        //  creates an SSL TCP configuration
        // A configuration for TCP Net Syslog (will transfer syslog messages via a TCP connection).
        // Provides configuration for SSL over TCP. Uses the JSSE package for SSL connectivity.
        val config = SSLTCPNetSyslogConfig()
        config.setHost(host)
        config.setPort(port)
        // The layout pattern already writes the timestamp and system name, so syslog4j is told not
        // to add its own.
        config.setSendLocalName(false)
        config.setSendLocalTimestamp(false)
        config.setMaxMessageLength(128000)

        val layout = PatternLayout()
        layout.setContext(context)
        layout.pattern = "%d{MMM dd HH:mm:ss} " + system + " " + program + ": %logger{35} %-5level %m%n"
        layout.start()

        val appender = Syslog4jAppender<ILoggingEvent>()
        appender.setContext(context)
        appender.setSyslogConfig(config)
        appender.layout = layout
        appender.start()

        // Wrapping in AsyncAppender queues events so network sends happen off the calling thread.
        val asyncAppender = AsyncAppender()
        asyncAppender.addAppender(appender)
        asyncAppender.start()

        // Attached to the root logger so events from every named logger reach this appender
        // through additivity.
        val rootLogger = LoggerFactory.getLogger("ROOT") as Logger

        rootLogger.addAppender(asyncAppender)
    }
}
