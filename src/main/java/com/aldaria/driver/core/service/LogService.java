/*
 * Records each request, or each failed request, as a Log row, and exports the stored rows as a
 * '#'-separated CSV file. logAction and logException build a Log from the Request, adding the
 * current date, the session driver's login and the server address, then save it. getCSVReportPath
 * first prunes old logs, then writes a header and one line per log, and stores the text through
 * FileHelper as log.csv.
 */
package com.aldaria.driver.core.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.driver.core.dao.GenericDao;
import com.aldaria.driver.core.dao.LogDao;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Log;
import com.aldaria.driver.core.domain.Request;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.helper.FileHelper;
import com.aldaria.driver.core.util.DateUtil;
import com.aldaria.driver.core.util.ServerAddressHelper;
import com.solberen.webclient.exception.MonetException;

import java.util.List;

@Singleton
public class LogService extends GenericService<Log> {

	@Inject
	LogDao logDao;
	@Inject
	FileHelper fileHelper;
	@Inject
    ServerAddressHelper serverHelper;

	@Inject
	public LogService(){}

	public List<Log> getAll(){
		return logDao.getAll();
	}

	/**
	 * Database errors are logged and swallowed, so recording a log never throws into the request
	 * flow.
	 */
	private void save(Log log) {
		try {
			logDao.create(log);
		} catch (MonetException e) {
			logger.e("Error to create log", e);
		}
	}

	public void logAction(Request request) {
		Log log = createLogRequest(request);
		save(log);
	}

	private Log createLogRequest(Request request) {
		Log log = new Log();
		log.setActionType(request.getActionType());
		log.setExecutedAt(DateUtil.getActualDate());
		log.setFilePath(request.getFilePath());
		log.setRequestBody(request.getRequestBody());
		log.setRequestMethod(request.getRequestMethod());
		log.setRequestType(request.getRequestType());
		log.setService(request.getService());
		log.setUserLogin(getDriverLogin());
		log.setHostServer(serverHelper.getServerAddress());
		return log;
	}

	/**
	 * Gives null when the session holds no driver, so logs written before login have no user.
	 */
	private String getDriverLogin() {
		Driver driver = Session.getSession().getDriver();
		return driver != null ? driver.getLogin() : null;
	}

	/**
	 * A null exception is accepted and yields a plain request log. The error resource is set only
	 * when the exception has a resource id, and it holds the i18N text for that id.
	 */
	public void logException(Request request, MonetException monetException) {
		Log log = createLogRequest(request);
		if (monetException != null) {
			log.setErrorMessage(monetException.getMessage());
			if (monetException.getResourceID() != null) {
				log.setErrorResource(i18N.get(monetException.getResourceID()));
			}
		}
		save(log);
	}

	/**
	 * Old logs are deleted before reading, so the report holds only retained rows. What counts as
	 * old is decided by the DAO.
	 */
	private String getCSVReport() {
		deleteOldLogs();
		List<Log> logs = getAll();
		StringBuilder builder = new StringBuilder();
		addReportHeader(builder);
		for (Log log : logs) {
			addReportLine(builder, log);
		}
		String content = builder.toString();
		// toString has already copied the text, so emptying the builder does not change the
		// returned content.
		builder.delete(0, builder.length());
		return content;
	}

	/**
	 * Field order must match addReportHeader column for column. Null fields are written as "-", so
	 * empty cells stay aligned.
	 */
	private void addReportLine(StringBuilder builder, Log log) {
		builder.append(getValue(log.getActionType()));
		builder.append("#");
		builder.append(getValue(log.getExecutedAt()));
		builder.append("#");
		builder.append(getValue(log.getHostServer()));
		builder.append("#");
		builder.append(getValue(log.getService()));
		builder.append("#");
		builder.append(getValue(log.getRequestBody()));
		builder.append("#");
		builder.append(getValue(log.getUserLogin()));
		builder.append("#");
		builder.append(getValue(log.getRequestType()));
		builder.append("#");
		builder.append(getValue(log.getFilePath()));
		builder.append("#");
		builder.append(getValue(log.getRequestMethod()));
		builder.append("#");
		builder.append(getValue(log.getErrorMessage()));
		builder.append("#");
		builder.append(getValue(log.getErrorResource()));
		builder.append("\n");
	}

	private void addReportHeader(StringBuilder builder) {
		// A first line of "sep=#" tells spreadsheet programs such as Excel to split columns on
		// '#'.
		builder.append("sep=#");
		builder.append("\n");
		builder.append("actionType");
		builder.append("#");
		builder.append("executedAt");
		builder.append("#");
		builder.append("hostServer");
		builder.append("#");
		builder.append("service");
		builder.append("#");
		builder.append("requestBody");
		builder.append("#");
		builder.append("userLogin");
		builder.append("#");
		builder.append("requestType");
		builder.append("#");
		builder.append("filePath");
		builder.append("#");
		builder.append("requestMethod");
		builder.append("#");
		builder.append("errorMessage");
		builder.append("#");
		builder.append("errorResource");
		builder.append("\n");
	}

	private String getValue(Object object) {
		return object == null ? "-" : object.toString();
	}

	/**
	 * Builds the report, including the old-log pruning, and returns whatever
	 * FileHelper.saveTextFile returns for the name log.csv.
	 */
	public String getCSVReportPath() {
		return fileHelper.saveTextFile(getCSVReport(), "log.csv");
	}

	public void deleteOldLogs() {
		logDao.deleteOldLogs();
	}

	@Override
	protected GenericDao<Log> getDao() {
		return logDao;
	}

}
