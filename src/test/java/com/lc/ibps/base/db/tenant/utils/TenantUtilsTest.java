/*
 * Checks the TenantUtil helpers in a Spring context built from TestApplication plus this class,
 * whose two Q beans act as the local and remote tenant query services. Spi and Provider are SPI
 * implementations the loaders are expected to find. Spi rewrites SQL only for the id held in its
 * static tenant field and logs each rewrite into SEEN. Every test changes settings through use,
 * which hands the context to AppUtil, installs the settings ahead of all others and clears the
 * static Spi and TenantContext state. reset calls use before and after each test so no setting or
 * tenant carries over.
 */
package com.lc.ibps.base.db.tenant.utils;

import static com.lc.ibps.base.db.tenant.utils.TenantUtil.TenantSchemaDdlUtil.*;
import static com.lc.ibps.base.db.tenant.utils.TenantUtil.TenantSchemaDmlUtil.*;
import static com.lc.ibps.base.db.tenant.utils.TenantUtil.TenantSchemaUtil.*;
import static com.lc.ibps.base.db.tenant.utils.TenantUtilsTest.Spi.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.model.OperatorParamter;
import com.lc.ibps.base.db.tenant.service.ITenantQueryService;
import com.lc.ibps.base.db.tenant.spi.*;
import com.lc.ibps.base.db.tenant.spi.impl.*;
import com.lc.ibps.base.db.tenant.utils.TenantUtil.*;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.test.TestApplication;

import java.net.*;
import java.util.*;
import java.util.function.BiFunction;

import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.MapPropertySource;

@SpringBootTest(classes = { TestApplication.class, TenantUtilsTest.class })
public class TenantUtilsTest {
	// T is the Spi class name, passed wherever a helper takes a class explicitly. S is the SQL
	// sent through the rewriters.
	static final String T = Spi.class.getName(), S = "select 1";
	@Autowired
	ConfigurableApplicationContext c;

	/** h2 SPI: records and marks the SQL of {@link #tenant}, passes the rest. */
	public static class Spi extends DefaultSpiTenantService {
		/**
		 * Static and volatile, so a value set by the test is visible to Spi on any thread. null
		 * means no id is rewritten.
		 */
		public static volatile String tenant;
		/**
		 * A Vector, so appends are synchronized. Entries read kind letter, id, p and SQL, for
		 * example Dt1|p|select 1; a null p appears as null.
		 */
		public static final List<String> SEEN = new Vector<>();

		/** AppUtil on ctx with these settings; tenant state cleared. */
		public static void use(ConfigurableApplicationContext ctx, String... kv) {
			new AppUtil().setApplicationContext(ctx);
			Map<String, Object> m = new HashMap<>();
			// kv is read in key/value pairs, and an odd count throws
			// ArrayIndexOutOfBoundsException on the last key.
			for (int i = 0; i < kv.length; i += 2)
				m.put(kv[i], kv[i + 1]);
			// addFirst ranks this source above every other one and first removes any source
			// already named tnt. Each call therefore replaces the previous settings, and use(c)
			// with no pairs clears them.
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("tnt", m));
			tenant = null;
			SEEN.clear();
			TenantContext.setCurrentTenantId(null);
			TenantContext.setTenant(null);
		}

		static String m(String k, String id, String p, String s) {
			// A null tenant matches no id, so while none is set Spi passes everything through.
			if (tenant == null || !tenant.equals(id))
				return s;
			SEEN.add(k + id + "|" + p + "|" + s);
			return "/*" + k + "*/" + s.replace("tnt_", "tnt_" + id);
		}

		public boolean isDefault() { return false; }
		public String getDbType() { return "h2"; }
		public String getSchema(String id, OperatorParamter... o) { return m("S", id, null, ""); }
		public String getSchemaName(String id, String p, OperatorParamter... o) { return m("S", id, p, ""); }
		public String getSchemaDdlSqlByTenantId(String id, String p, String s, OperatorParamter... o) { return m("D", id, p, s); }
		public String getSchemaDmlSqlByTenantId(String id, String p, String s, OperatorParamter... o) { return m("M", id, p, s); }
		public String getSchemaDdlSqlByTenantName(String n, String s, OperatorParamter... o) { return m("D", n, null, s); }
		public String getSchemaDmlSqlByTenantName(String n, String s, OperatorParamter... o) { return m("M", n, null, s); }
	}

	public static class Provider implements SpiTenantProviderService {
		public boolean isDefault() { return false; }
	}

	@BeforeEach
	@AfterEach
	void reset() {
		use(c);
	}

	static void is(Class<?> c, Object o) {
		assertEquals(c, o.getClass());
	}

	@Test
	void loadsTheSpis() {
		// loadDefault gives the built-in service, while load and loadByClassName(T) find Spi. An
		// unknown name with false falls back to the default, and the provider loader also falls
		// back for an empty name.
		is(DefaultSpiTenantService.class, SpiTenantUtil.loadDefault());
		is(Spi.class, SpiTenantUtil.load());
		is(Spi.class, SpiTenantUtil.loadByClassName(T));
		is(DefaultSpiTenantService.class, SpiTenantUtil.loadByClassName("x.No", false));
		is(DefaultSpiTenantProviderService.class, SpiTenantProviderUtil.loadDefault());
		is(Provider.class, SpiTenantProviderUtil.load());
		is(Provider.class, SpiTenantProviderUtil.loadByClassName(Provider.class.getName()));
		is(DefaultSpiTenantProviderService.class, SpiTenantProviderUtil.loadByClassName(""));
		// With dbType set to mysql, load no longer returns Spi, whose getDbType answers h2.
		use(c, "db.dbType", "mysql");
		is(DefaultSpiTenantService.class, SpiTenantUtil.load());
		Thread th = Thread.currentThread();
		ClassLoader cl = th.getContextClassLoader();
		// A loader with no URLs and no parent can't see the application's classes. The by-name
		// loaders then give null when passed false, and load and loadDefault throw
		// IllegalStateException.
		th.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			assertNull(SpiTenantUtil.loadByClassName(T, false));
			assertNull(SpiTenantProviderUtil.loadByClassName("", false));
			assertThrows(IllegalStateException.class, SpiTenantUtil::load);
			assertThrows(IllegalStateException.class, SpiTenantProviderUtil::loadDefault);
		} finally {
			// The usual loader is restored in finally so later tests can still find the SPIs.
			th.setContextClassLoader(cl);
		}
	}

	@Test
	void rewritesThroughTheSpi() {
		// by threes: class named + flag, configured class, by database type
		List<BiFunction<String, Boolean, String>> rows = List.of((i, f) -> getSchemaDmlSqlByTenantIdClassName(i, "p", S, T, f),
				(i, f) -> getSchemaDmlSqlByTenantIdClassName(i, "p", S), (i, f) -> getSchemaDmlSqlByTenantId(i, "p", S),
				(i, f) -> getSchemaDmlSqlByTenantNameClassName(i, S, T, f), (i, f) -> getSchemaDmlSqlByTenantNameClassName(i, S),
				(i, f) -> getSchemaDmlSqlByTenantName(i, S), (i, f) -> getSchemaDdlSqlByTenantIdClassName(i, "p", S, T, f),
				(i, f) -> getSchemaDdlSqlByTenantIdClassName(i, "p", S), (i, f) -> getSchemaDdlSqlByTenantId(i, "p", S),
				(i, f) -> getSchemaDdlSqlByTenantNameClassName(i, S, T, f), (i, f) -> getSchemaDdlSqlByTenantNameClassName(i, S),
				(i, f) -> getSchemaDdlSqlByTenantName(i, S), (i, f) -> getRealSchemaNameByClassName(i, "p", T, f),
				(i, f) -> getRealSchemaNameByClassName(i, "p"), (i, f) -> getRealSchemaName(i, "p"),
				(i, f) -> getSchemaNameByClassName(i, T, f), (i, f) -> getSchemaNameByClassName(i), (i, f) -> getSchemaName(i));
		// The whole table runs twice: once with the built-in service configured as
		// db.tenant.schema.class and once with Spi.
		for (String cls : new String[] { DefaultSpiTenantService.class.getName(), T }) {
			use(c, "db.tenant.schema.class", cls);
			tenant = "t1";
			for (int n = 0; n < rows.size(); n++) {
				var r = rows.get(n);
				// kind 0 names T and passes the flag, kind 1 uses the configured class, and kind 2
				// uses the service chosen by database type.
				int kind = n % 3;
				// Rows come in six groups of three: DML by id, DML by name, DDL by id, DDL by
				// name, real schema name and schema name. n / 3 therefore picks M, M, D, D, S, S;
				// for example n = 7 is DDL by id through the configured class, marker D.
				char k = "MMDDSS".charAt(n / 3);
				// The first twelve rows send S, and the schema rows send an empty source. p is p
				// for the groups with even n / 3 (by id, and the real schema name) and null for
				// the rest, matching what Spi records.
				String src = n < 12 ? S : "", p = n / 3 % 2 == 0 ? "p" : null;
				for (boolean f : new boolean[] { true, false }) {
					// A blank id throws for the configured-class rows, and for the named-class
					// rows when the flag is true. In the other cases a null id gives the source
					// back unchanged.
					if (kind == 1 || kind == 0 && f)
						assertEquals("当前不是租户", assertThrows(BaseException.class, () -> r.apply(" ", f)).getMessage());
					else
						assertEquals(src, r.apply(null, f));
					SEEN.clear();
					// The named-class and by-type rows always reach Spi, while the
					// configured-class rows reach it only in Spi's pass. == holds there because
					// cls is the constant T itself.
					boolean spi = kind != 1 || cls == T;
					assertEquals(spi ? "/*" + k + "*/" + src : src, r.apply("t1", f));
					// A call that reached Spi must leave exactly one entry, for example
					// Mt1|p|select 1 for n = 0; any other call must leave none.
					assertEquals(spi ? List.of(k + "t1|" + p + "|" + src) : List.of(), SEEN);
				}
			}
		}
		// With tenants enabled, a blank id passes the SQL through. Also setting
		// db.tenant.noTenantIgnore to false makes the same call throw.
		use(c, "db.tenant.enabled", "true");
		assertEquals(S, getSchemaDdlSqlByTenantId(" ", "p", S));
		use(c, "db.tenant.enabled", "true", "db.tenant.noTenantIgnore", "false");
		assertEquals("当前不是租户", assertThrows(BaseException.class, () -> getSchemaDdlSqlByTenantId(" ", "p", S)).getMessage());
	}

	// Tenant records keyed by id, where by names the bean. The schema is blank for c and absent
	// for d, and schemaStatus is CREATING for b, so b, c and d are the records the lookup refuses.
	record Q(String by) implements ITenantQueryService {
		public Map<String, Object> get(String id) {
			Map<String, Object> m = new HashMap<>(
					Map.of("by", by, "schema", id.equals("c") ? " " : "s", "schemaStatus", id.equals("b") ? "CREATING" : "CREATED"));
			// Only d loses its schema entry; for any other id this removes a key the map doesn't
			// contain.
			m.remove(id.equals("d") ? "schema" : "");
			return m;
		}

		public List<Map> findAllPassed() {
			return List.of(Map.of("by", by));
		}
	}

	// Two beans of one type told apart by method name. The tests expect the local one when local
	// ids are configured and the remote one otherwise.
	@Bean
	Q localTenantQueryService() {
		return new Q("local");
	}

	@Bean
	Q remoteTenantQueryService() {
		return new Q("remote");
	}

	@Test
	void getsTenantRecords() {
		// Before tenants are enabled, get answers null.
		assertNull(TenantQueryUtil.get("a"));
		// With tenants enabled and local ids set, -999 must give null and other ids must come from
		// the local bean.
		use(c, "db.tenant.enabled", "true", "app.tenant.local.ids", "x,test-app");
		assertNull(TenantQueryUtil.get("-999"));
		assertEquals("local", TenantQueryUtil.get("a").get("by"));
		assertEquals("local", TenantQueryUtil.findAllPassed().get(0).get("by"));
		// b (still CREATING), c (blank schema) and d (no schema) are all refused with the same
		// message.
		for (String id : new String[] { "b", "c", "d" })
			assertEquals("租户空间未创建！", assertThrows(BaseException.class, () -> TenantQueryUtil.get(id)).getMessage());
		// A TenantContext tenant whose id matches the request is returned as it stands.
		TenantContext.setTenant(Map.of("id", "b", "by", "context"));
		assertEquals("context", TenantQueryUtil.get("b").get("by"));
		// Without the local ids setting, and with a context tenant whose id differs, the record
		// comes from the remote bean.
		use(c, "db.tenant.enabled", "true");
		TenantContext.setTenant(Map.of("id", "b"));
		assertEquals("remote", TenantQueryUtil.get("a").get("by"));
	}
}
