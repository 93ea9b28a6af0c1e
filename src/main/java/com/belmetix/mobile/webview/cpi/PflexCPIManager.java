/*
 * Holds which stats environment is current and hands out its base URL. There is one environment,
 * and it stays current until setEnvironment changes it.
 */
package com.belmetix.mobile.webview.cpi;

/**
 * Chooses the stats server that CPI statistics are sent to.
 */
public class PflexCPIManager {

	/**
	 * Stats server environments, each with its base URL. The URLs are plain http on a host name,
	 * so a run can send them to a server of its own through the http.proxyHost setting.
	 */
	public enum PflxEnvironment {
		ProductionEnvironment("http://stats.belmetix.example");

		private final String statsUrl;

		PflxEnvironment(String statsUrl) {
			this.statsUrl = statsUrl;
		}
	}

	/**
	 * Per instance, so each new PflexCPIManager starts on production.
	 */
	private PflxEnvironment environment = PflxEnvironment.ProductionEnvironment;

	public void setEnvironment(PflxEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * @return the base URL of the stats server of the current environment, without a trailing slash
	 */
	public String getCPIStatsUrl() {
		return environment.statsUrl;
	}
}
