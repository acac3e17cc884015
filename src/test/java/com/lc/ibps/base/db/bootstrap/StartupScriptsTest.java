package com.lc.ibps.base.db.bootstrap;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.test.TestApplication;
import com.lc.ibps.test.TestDataSources;

/** Starts the application on script folders written into target/test-classes, as a host application would. */
class StartupScriptsTest {
	static final Path CP = Path.of("target/test-classes");
	final List<Path> files = new ArrayList<>();
	String[] args;
	JdbcTemplate db;

	@AfterEach
	void clean() throws Exception {
		for (Path f : files) Files.deleteIfExists(f);
	}

	void put(String name, String text) throws Exception {
		Path f = CP.resolve(name);
		Files.createDirectories(f.getParent());
		files.add(Files.writeString(f, text));
	}

	void start(boolean tenant) {
		args[0] = "--db.tenant.enabled=" + tenant;
		new SpringApplicationBuilder(TestApplication.class).run(args).close();
	}

	int count(String table) {
		return db.queryForObject("select count(*) from " + table, Integer.class);
	}

	void assertRecorded(String schema) {
		List<String> causes = db.queryForList("select cause_ from " + schema + ".ds_log order by cause_", String.class);
		assertEquals(3, causes.size());
		assertEquals("", causes.get(0) + causes.get(1));
		assertTrue(causes.get(2).toLowerCase().contains("ds_none"));
		assertEquals(1, count(schema + ".ds_up"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres" })
	void scriptsRunOnceAtStartAndPerTenant(String type) throws Exception {
		boolean pg = type.equals("postgres");
		String profile = pg ? "postgres" : "dev", log = "(hash_ varchar(64), time_ timestamp, cause_ varchar(99999))";
		args = new String[] { "", "--spring.profiles.active=" + profile, "--db.encrypt=true",
				"--spring.datasource.hikari.schema=" + (pg ? "ds_app" : "DS_APP") };
		db = new JdbcTemplate(TestDataSources.of(pg ? type : null));
		for (String s : new String[] { "ds_app", "ds_t1", "ds_t2" }) {
			db.execute("drop schema if exists " + s + " cascade");
			db.execute("create schema " + s);
			if (!s.equals("ds_app")) db.execute("create table " + s + ".ds_log" + log);
		}
		JdbcTemplate platform = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:ds_platform;DB_CLOSE_DELAY=-1", "sa", "pw"));
		platform.execute("drop table if exists ibps_saas_tenant");
		platform.execute("create table ibps_saas_tenant(approve_status_ varchar(9), schema_status_ varchar(9), schema_ varchar(99))");
		// the first tenant's schema is missing: its failure is logged and the tenants after it are still upgraded
		platform.update("insert into ibps_saas_tenant values ('PASSED','CREATED',?),('PASSED','CREATED',?),('PASSED','CREATED',?),('PASSED','CREATED',?),"
				+ "('PASSED','CREATING',?),('PENDING','CREATED',?)", "{\"test-app\":\"ds_gone\"}", "{\"test-app\":\"ds_t1\"}", "{\"test-app\":\"ds_t2\",\"x\":\"ds_t3\"}",
				"{\"x\":\"ds_t3\"}", "{\"test-app\":\"ds_t3\"}", "{\"test-app\":\"ds_t3\"}");

		// first-time scripts: skipped in tenant mode, a failing file stops the start
		put("sql/auto/" + type + "/ddl/z.sql", "create tabel ds_bad(id_ int)");
		start(true);
		assertThrows(BaseException.class, () -> start(false));
		Files.delete(files.remove(0));

		// an empty database gets the DDL, then the DML; the upgrade scripts follow and are recorded
		put("sql/auto/" + type + "/ddl/a.sql", "create table ds_log" + log + ";\ncreate table ds_note(id_ int primary key)");
		put("sql/auto/" + type + "/dml/a.sql", "insert into ds_note values (1)");
		put("sql/upgrade/" + type + "/ddl/a.sql", "create table ds_up(id_ int)");
		put("sql/upgrade/" + type + "/dml/a.sql", "insert into ds_up values (1)");
		put("sql/upgrade/" + type + "/dml/b.sql", "insert into ds_none values (1)");
		put("sql/upgrade/unique.sql", "select hash_ from ds_log where hash_ = ?");
		put("sql/upgrade/record.sql", "insert into ds_log(hash_, time_, cause_) values (?, ?, ?)");
		start(false);
		assertEquals(1, count("ds_app.ds_note"));
		assertRecorded("ds_app");
		start(false); // a database with tables is left alone (a.sql again would fail), no upgrade file runs twice
		assertRecorded("ds_app");

		// tenant mode: the most specific platform file, its password decrypted; each approved tenant schema once
		String[] names = { "conf/dataSource-platform-" + type + "-" + profile + ".xml", "conf/dataSource-platform-" + profile + ".xml",
				"conf/dataSource-platform.xml" };
		for (int i = 0; i < 3; i++) {
			put(names[i], "<dataSources><dataSource alias=\"dataSource\" dbType=\"h2\" driverUrl=\"jdbc:h2:mem:ds_platform;DB_CLOSE_DELAY=-1\""
					+ " userName=\"sa\" password=\"" + EncryptUtil.encrypt("pw") + "\" isDefault=\"" + (i != 1)
					+ "\"><variable name=\"validationQuery\">select 1</variable></dataSource></dataSources>");
		}
		start(true);
		for (String s : new String[] { "ds_app", "ds_t1", "ds_t2" }) assertRecorded(s);
		Files.delete(CP.resolve(names[0])); // the second file, without a default, is read before the third
		assertTrue(assertThrows(BaseException.class, () -> start(true)).getMessage().contains("主平台数据源未配置"));
		Files.delete(CP.resolve(names[1])); // the third file; no file runs twice in any schema
		start(true);
		for (String s : new String[] { "ds_app", "ds_t1", "ds_t2" }) assertRecorded(s);
	}
}
