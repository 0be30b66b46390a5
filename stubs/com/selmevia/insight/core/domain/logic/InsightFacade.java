// Stand-in for the Insight back end, which is not part of this project: see README.
package com.selmevia.insight.core.domain.logic;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Authenticates a username and password against table CREDENTIALS.
 */
public class InsightFacade {
	protected JdbcTemplate jdbcTemplate = null;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public Authenticable authenticate(String ipAddress, String username, String password) {
		List<Map<String, Object>> rows = jdbcTemplate.queryForList(
				"select ID, PASSWORD from CREDENTIALS where USERNAME = ?", username);
		if(rows.isEmpty()) {
			throw new UnknownAccountException("No account for username [" + username + "]");
		}
		Map<String, Object> row = rows.get(0);
		if(!row.get("PASSWORD").equals(password)) {
			throw new IncorrectCredentialsException("Wrong password for username [" + username + "]");
		}
		User user = new User();
		user.setCredentialsId(((Number) row.get("ID")).intValue());
		return user;
	}
}
