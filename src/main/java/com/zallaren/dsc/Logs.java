/*
 * Replaces the active log4j configuration with one built in code that sends every level to a
 * single log file in the install folder. Main calls configureLogger before it obtains its own
 * logger, so startup messages pass through this setup.
 */
package com.zallaren.dsc;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.api.LayoutComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.RootLoggerComponentBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public class Logs {
	 public static void configureLogger() {
	        try {

	            String filename = Constants.PROGRAM_FILES+System.getProperty("file.separator")+"42GearsDSC"+System.getProperty("file.separator")+"DSC.log";
	            
	            // Writes level, timestamp, logger name, method name and message, then a line
	            // break, e.g. [INFO] <timestamp> com.zallaren.dsc.Main main - Settings loaded.
	            String pattern = "[%p] %d %c %M - %m%n";

	            ConfigurationBuilder<BuiltConfiguration> fileBuilder = ConfigurationBuilderFactory.newConfigurationBuilder();
	            // Makes log4j's internal status output fully verbose while this configuration is
	            // built and applied.
	            fileBuilder.setStatusLevel(Level.ALL);
	            fileBuilder.setConfigurationName("FileLoggerDSC");

	            LayoutComponentBuilder layoutBuilder = fileBuilder.newLayout("PatternLayout").addAttribute("pattern", pattern);

	            AppenderComponentBuilder fileAppenderBuilder = fileBuilder.newAppender("LogToFileDSC", "File")
	                    .addAttribute("fileName", filename).add(layoutBuilder);

	            RootLoggerComponentBuilder rootLogger = fileBuilder.newRootLogger(Level.ALL);
	            fileBuilder.add(fileAppenderBuilder);
	            rootLogger.add(fileBuilder.newAppenderRef("LogToFileDSC"));
	            fileBuilder.add(rootLogger);
	            // reconfigure swaps the built configuration into the running context, so loggers
	            // already held in other classes' static fields also start writing to the file.
	            Configurator.reconfigure(fileBuilder.build());
	            Configurator.setLevel("FileLoggerDSC", Level.ALL);
	        }
	        catch (Exception e) {
	            // Written to standard error because the logging setup is what failed.
	            e.printStackTrace();
	        }
	    }
}
