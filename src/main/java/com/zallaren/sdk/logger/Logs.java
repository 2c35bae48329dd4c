/*
 * Replaces the active Log4j configuration with one built in code. A File appender named LogToFile
 * writes to iotsdk.log in the user's home directory, and the root logger is set to ALL so every
 * level is passed on. Any failure is printed to standard output instead of being thrown.
 */
package com.zallaren.sdk.logger;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class Logs {
	
	public static void configureLogger(){
		try {
			String filename = System.getProperty("user.home") + File.separator + "iotsdk.log";
			// Writes the level in brackets, then the date, logger name, method, message and
			// newline. %M reports the method that called Log4j, which for queued entries is
			// Log.run, so the real caller appears only inside the message text.
			String pattern = "[%p] %d %c %M - %m%n";
			ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
			// Makes Log4j's own internal status output fully verbose while it configures.
			builder.setStatusLevel(Level.ALL);
			builder.setConfigurationName("FileLogger");
			LayoutComponentBuilder layoutBuilder = builder.newLayout("PatternLayout").addAttribute("pattern", pattern);
			AppenderComponentBuilder appenderBuilder = builder.newAppender("LogToFile", "File")
					.addAttribute("fileName", filename)
					.add(layoutBuilder);
			RootLoggerComponentBuilder rootLogger = builder.newRootLogger(Level.ALL);
			builder.add(appenderBuilder);
			rootLogger.add(builder.newAppenderRef("LogToFile"));
			builder.add(rootLogger);
			// Applies the built configuration to the current logger context, replacing whatever
			// was configured before.
			Configurator.reconfigure(builder.build());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
}
