/*
 * A generic MyBatis query DAO that subclasses extend by supplying a mapper namespace. Each public
 * method prefixes a statement key with that namespace and runs it through the shared
 * SqlSessionTemplate. Before most calls, Map or AbstractPo parameters get the current data
 * source's database type added. The three QueryFilter methods also build tenant, where and
 * order-by SQL fragments into the filter's parameter map. The tenant filter needs a logged-in user
 * from CurrentContext when AppUtil.isTenant() is true.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.model.DefaultQueryField;
import com.lc.ibps.base.db.mybatis.domain.DefaultPage;
import com.lc.ibps.base.framework.persistence.dao.AbstractQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <pre>
 * 描述：公共DAO查询结果dao实现类接口
 * </pre>
 */
public abstract class MyBatisQueryDaoImpl<PK extends Serializable, P extends PO<PK>> extends AbstractQueryDao<PK, P> implements Serializable {
    /**
     * Used only to log SQLExceptions raised while detecting the database type; those failures are
     * not rethrown.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Injected by the container; every query method delegates to it, so a subclass used outside
     * the container has no session to run statements on.
     */
    @Resource
    protected SqlSessionTemplate sqlSessionTemplate;

    /**
     * Source of the current user and tenant ids; getTenantId and getTenantIds tolerate it being
     * null, but the tenant checks in the query methods call it directly.
     */
    @Resource
    protected CurrentContext currentContext;


    /**
     * Returns null when no context is injected or when the context reports no tenant.
     */
    protected String getTenantId() {
        String tenantId = null;
        if (currentContext != null) {
            tenantId = currentContext.getCurrentTenantId();
        }
        return tenantId;
    }

    /**
     * Turns the comma-separated tenant id string into a list, for example "t1,t2" becomes [t1,
     * t2]; pieces are not trimmed, and a blank or absent string gives null rather than an empty
     * list.
     */
    protected List<String> getTenantIds() {
        String tenantIds = null;
        if (currentContext != null) {
            tenantIds = currentContext.getCurrentTenantIds();
        }
        List<String> tenantIdArr = null;
        if (StringUtil.isNotBlank(tenantIds)) {
            // Arrays.asList returns a fixed-size list backed by the split array, so callers cannot
            // add to or remove from it.
            tenantIdArr = Arrays.asList(tenantIds.split(","));
        }
        return tenantIdArr;
    }

    /**
     * Statement ids within the subclass namespace; the mapper XML for that namespace must define
     * each one a method uses.
     */
    protected static final String OP_GET = "get";
    protected static final String OP_GET_LAST = "getLast";
    protected static final String OP_COUNT_ALL = "countAll";
    protected static final String OP_FIND_BY_IDS = "findByIds";
    protected static final String OP_FIND = "find";
    protected static final String OP_FIND_IDS = "findIds";
    protected static final String OP_QUERY = "query";
    protected static final String OP_QUERY_IDS = "queryIds";

    /**
     * Full statement ids are built as namespace + "." + key, so a namespace "com.x.UserDao" with
     * key "get" runs "com.x.UserDao.get".
     */
    public abstract String getNamespace();

    @Override
    public P get(PK id) {
        // The id is passed as the whole parameter object, so the database type is added only if
        // the key itself is a Map or AbstractPo.
        return getByKey(OP_GET, id);
    }

    @Override
    public P getLast() {
        return getByKey(OP_GET_LAST);
    }

    @Override
    public P getByKey(String sqlKey) {
        return sqlSessionTemplate.selectOne(this.getNamespace() + "." + sqlKey);
    }

    @Override
    public P getByKey(String sqlKey, Object params) {
        // Runs before selectOne so the statement can read the database type from the parameter
        // object.
        addDbTypeParam(params);
        return sqlSessionTemplate.selectOne(this.getNamespace() + "." + sqlKey, params);
    }

    /**
     * Runs countAll with no parameters, so no database type or tenant condition reaches the
     * statement.
     */
    public Integer countAll() {
        return sqlSessionTemplate.selectOne(this.getNamespace() + "." + OP_COUNT_ALL);
    }

    /**
     * Uses the same countAll statement as countAll(), but with parameters that the mapper may use
     * to filter.
     */
    public Integer count(Object params) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectOne(this.getNamespace() + "." + OP_COUNT_ALL, params);
    }

    public Integer countByKey(String sqlKey, Object params) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectOne(this.getNamespace() + "." + sqlKey, params);
    }

    /**
     * Builds the same tenant, where and order-by fragments as queryByQueryFilter and returns the
     * count from the given statement; the parameter map and the filter's where-clause list are
     * changed in place.
     */
    public Integer countByQueryFilter(String sqlKey, QueryFilter queryFilter) {
        // The filter's own map is used directly, so every key added below stays on the filter
        // after the call.
        Map<String, Object> params = queryFilter.getParams();
        addDbTypeParam(params);

        // 添加租户的过滤条件
        boolean hasTenantId = false;
        String field = "TENANT_ID_";
        // An explicit TENANT_ID_ parameter, in any letter case, turns off the automatic tenant
        // condition.
        for (Map.Entry<String, Object> entry : params.entrySet()) { //遍历参数
            if (field.equalsIgnoreCase(entry.getKey())) {
                hasTenantId = true;
                break;
            }
        }
        // In tenant mode with no explicit tenant parameter, a missing user is an error, and a
        // super user gets no tenant restriction.
        if (AppUtil.isTenant() && (!hasTenantId)) {
            if (currentContext.getCurrentUser() == null) {
                throw new BaseException("用户未登录！");
            }
            if (!currentContext.getCurrentUser().isSuper()) {
                // A non-super user must have at least one tenant id, otherwise the query is
                // refused instead of running unrestricted.
                String value = currentContext.getCurrentTenantIds();
                if (StringUtil.isBlank(value)) {
                    throw new BaseException("用户无组织，无法获取租户信息");
                }
                // Adds an IN condition on TENANT_ID_ with the comma-separated tenant ids, so it is
                // part of the SQL produced by getSql() on the next line.
                queryFilter.getFieldLogic().getWhereClauses().add(new DefaultQueryField("(" + field + ")", "(" + field + ")", QueryOP.IN, value));
            }
        }

        String dynamicWhereSql = queryFilter.getFieldLogic().getSql();
        // Any non-empty defaultWhere is AND-ed after the built conditions: "A = 1" with
        // defaultWhere "B = 2" gives "A = 1 and B = 2", and with no built conditions it is just "B
        // = 2".
        String defaultWhere = params.containsKey("defaultWhere") ? params.get("defaultWhere").toString() : "";
        if (StringUtil.isNotEmpty(defaultWhere)) {
            dynamicWhereSql = StringUtil.isNotEmpty(dynamicWhereSql) ? dynamicWhereSql + " and " + defaultWhere : defaultWhere;
        }
        // whereSql is set only when there is some condition, so the mapper can test for the key's
        // presence.
        if (StringUtil.isNotEmpty(dynamicWhereSql)) {
            params.put("whereSql", dynamicWhereSql);
        }

        // Each sort becomes the field, a space and its direction, joined by commas, and the
        // trailing comma is removed after the loop; orderBySql is left unset when there are no
        // sorts.
        if (BeanUtils.isNotEmpty(queryFilter.getFieldSortList())) {
            StringBuffer sb = new StringBuffer();
            for (FieldSort fieldSort : queryFilter.getFieldSortList()) {
                sb.append(fieldSort.getField()).append(" ").append(fieldSort.getDirection()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            params.put("orderBySql", sb.toString());
        }
        // Explicit type argument, because the statement result is returned as Integer.
        return sqlSessionTemplate.<Integer>selectOne(this.getNamespace() + "." + sqlKey, params);
    }

    public Object getOne(String sqlKey, Object params) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectOne(this.getNamespace() + "." + sqlKey, params);
    }

    /**
     * Runs the query statement with no parameters, so neither the database type nor a tenant list
     * is supplied.
     */
    public List<P> findAll() {
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_QUERY, null);
    }

    /**
     * Runs the find statement with a tenantIds parameter, which is null outside tenant mode and
     * for super users.
     */
    public List<P> find() {
        List<String> tenantIdArr = null;
        if (AppUtil.isTenant()) {
            // A missing user in tenant mode raises an error instead of returning unfiltered rows.
            if (currentContext.getCurrentUser() == null) {
                throw new BaseException("用户未登录！");
            }
            if (!currentContext.getCurrentUser().isSuper()) {
                tenantIdArr = getTenantIds();
            }
        }
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND, b().a("tenantIds", tenantIdArr).p());
    }

    public List<P> findAllIds(Object params) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND_IDS, params);
    }

    public List<P> findAll(Object params) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND, params);
    }

    /**
     * The page must be a DefaultPage, because it is cast and handed to MyBatis as the row bounds.
     */
    public List<P> findPaged(Page page) {
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND, null, (DefaultPage) page);
    }

    public List<P> findIdsPaged(Object params, Page page) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND_IDS, params, (DefaultPage) page);
    }

    public List<P> findPaged(Object params, Page page) {
        addDbTypeParam(params);
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND, params, (DefaultPage) page);
    }

    /**
     * ids must not be null; an empty list returns a new empty list without querying the database.
     */
    public List<P> findByIds(List<PK> ids) {
        if (ids.size() > 0) {
            return sqlSessionTemplate.selectList(this.getNamespace() + "." + OP_FIND_BY_IDS, b().a("ids", ids).p());
        } else {
            return new ArrayList<>();
        }
    }

    public List<P> findByKey(String sqlKey) {
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey);
    }

    /**
     * With no page, results are unbounded.
     */
    public List<P> findByKey(String sqlKey, Object params) {
        return findByKey(sqlKey, params, null);
    }

    /**
     * The statement key is qualified in place after the database type is added; a page is turned
     * into plain RowBounds from its start index and page size.
     */
    public List<P> findByKey(String sqlKey, Object params, Page page) {
        addDbTypeParam(params);
        sqlKey = this.getNamespace() + "." + sqlKey;
        if (page == null) {
            return sqlSessionTemplate.selectList(sqlKey, params);
        }
        return sqlSessionTemplate.selectList(sqlKey, params, new RowBounds(page.getStartIndex(), page.getPageSize()));
    }

    public List<?> findList(String sqlKey) {
        return findList(sqlKey, null);
    }

    public List<?> findList(String sqlKey, Object params) {
        return findList(sqlKey, params, null);
    }

    /**
     * Same flow as findByKey(sqlKey, params, page), but the result is untyped, for statements
     * whose rows do not map to P.
     */
    public List<?> findList(String sqlKey, Object params, Page page) {
        addDbTypeParam(params);
        sqlKey = this.getNamespace() + "." + sqlKey;
        if (page == null) {
            return sqlSessionTemplate.selectList(sqlKey, params);
        }
        return sqlSessionTemplate.selectList(sqlKey, params, new RowBounds(page.getStartIndex(), page.getPageSize()));
    }

    /**
     * Same tenant, where and order-by handling as countByQueryFilter, then runs the statement as a
     * list, paged when the filter has a page.
     */
    public List<?> findListByQueryFilter(String sqlKey, QueryFilter queryFilter) {
        Map<String, Object> params = queryFilter.getParams();
        addDbTypeParam(params);

        // 添加租户的过滤条件
        boolean hasTenantId = false;
        String field = "TENANT_ID_";
        for (Map.Entry<String, Object> entry : params.entrySet()) { //遍历参数
            if (field.equalsIgnoreCase(entry.getKey())) {
                hasTenantId = true;
                break;
            }
        }

        // The tenant condition is added only in tenant mode, for non-super users, when no
        // TENANT_ID_ parameter is given.
        if (AppUtil.isTenant() && (!hasTenantId)) {
            if (currentContext.getCurrentUser() == null) {
                throw new BaseException("用户未登录！");
            }
            if (!currentContext.getCurrentUser().isSuper()) {
                String value = currentContext.getCurrentTenantIds();
                if (StringUtil.isBlank(value)) {
                    throw new BaseException("用户无组织，无法获取租户信息");
                }
                queryFilter.getFieldLogic().getWhereClauses().add(new DefaultQueryField("(" + field + ")", "(" + field + ")", QueryOP.IN, value));
            }
        }

        String dynamicWhereSql = queryFilter.getFieldLogic().getSql();
        String defaultWhere = params.containsKey("defaultWhere") ? params.get("defaultWhere").toString() : "";
        if (StringUtil.isNotEmpty(defaultWhere)) {
            dynamicWhereSql = StringUtil.isNotEmpty(dynamicWhereSql) ? dynamicWhereSql + " and " + defaultWhere : defaultWhere;
        }
        if (StringUtil.isNotEmpty(dynamicWhereSql)) {
            params.put("whereSql", dynamicWhereSql);
        }

        if (BeanUtils.isNotEmpty(queryFilter.getFieldSortList())) {
            StringBuffer sb = new StringBuffer();
            for (FieldSort fieldSort : queryFilter.getFieldSortList()) {
                sb.append(fieldSort.getField()).append(" ").append(fieldSort.getDirection()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            params.put("orderBySql", sb.toString());
        }


        // The filter's page is used only for its start index and size; a new DefaultPage is built
        // around RowBounds instead of passing the original page.
        if (queryFilter.getPage() == null) {
            return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey, params);
        }

        DefaultPage p = new DefaultPage(new RowBounds(queryFilter.getPage().getStartIndex(), queryFilter.getPage().getPageSize()));
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey, params, p);
    }

    public List<P> query(String sqlKey) {
        return query(sqlKey, null, null);
    }

    public List<P> query(String sqlKey, Object params) {
        return query(sqlKey, params, null);
    }

    /**
     * Unlike findByKey, a page here is wrapped in a DefaultPage rather than passed as plain
     * RowBounds.
     */
    public List<P> query(String sqlKey, Object params, Page page) {
        addDbTypeParam(params);
        if (page == null) {
            return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey, params);
        }

        DefaultPage p = new DefaultPage(new RowBounds(page.getStartIndex(), page.getPageSize()));
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey, params, p);
    }

    public List<P> queryIdsByQueryFilter(QueryFilter queryFilter) {
        return queryByQueryFilter(OP_QUERY_IDS, queryFilter);
    }

    public List<P> queryByQueryFilter(QueryFilter queryFilter) {
        return queryByQueryFilter(OP_QUERY, queryFilter);
    }

    /**
     * The main filtered query: marks the tenant condition, merges defaultWhere into whereSql, sets
     * orderBySql, then runs the qualified statement with optional paging.
     */
    public List<P> queryByQueryFilter(String sqlKey, QueryFilter queryFilter) {
        Map<String, Object> params = queryFilter.getParams();
        addDbTypeParam(params);

        // 添加租户的过滤条件
        boolean hasTenantId = false;
        String field = "TENANT_ID_";
        for (Map.Entry<String, Object> entry : params.entrySet()) { //遍历参数
            if (field.equalsIgnoreCase(entry.getKey())) {
                hasTenantId = true;
                break;
            }
        }
        // A super user, or a caller that sets TENANT_ID_ explicitly, gets no automatic tenant
        // restriction.
        if (AppUtil.isTenant() && (!hasTenantId)) {
            if (currentContext.getCurrentUser() == null) {
                throw new BaseException("用户未登录！");
            }
            if (!currentContext.getCurrentUser().isSuper()) {
                String value = currentContext.getCurrentTenantIds();
                if (StringUtil.isBlank(value)) {
                    throw new BaseException("用户无组织，无法获取租户信息");
                }
                queryFilter.getFieldLogic().getWhereClauses().add(new DefaultQueryField("(" + field + ")", "(" + field + ")", QueryOP.IN, value));
            }
        }

        String dynamicWhereSql = queryFilter.getFieldLogic().getSql();
        String defaultWhere = params.containsKey("defaultWhere") ? params.get("defaultWhere").toString() : "";
        if (StringUtil.isNotEmpty(defaultWhere)) {
            dynamicWhereSql = StringUtil.isNotEmpty(dynamicWhereSql) ? dynamicWhereSql + " and " + defaultWhere : defaultWhere;
        }
        if (StringUtil.isNotEmpty(dynamicWhereSql)) {
            params.put("whereSql", dynamicWhereSql);
        }

        if (BeanUtils.isNotEmpty(queryFilter.getFieldSortList())) {
            StringBuffer sb = new StringBuffer();
            for (FieldSort fieldSort : queryFilter.getFieldSortList()) {
                sb.append(fieldSort.getField()).append(" ").append(fieldSort.getDirection()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            params.put("orderBySql", sb.toString());
        }

        if (queryFilter.getPage() == null) {
            return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey, params);
        }

        DefaultPage p = new DefaultPage(new RowBounds(queryFilter.getPage().getStartIndex(), queryFilter.getPage().getPageSize()));
        return sqlSessionTemplate.selectList(this.getNamespace() + "." + sqlKey, params, p);
    }

    /**
     * Equivalent to findAll(): the query statement with null parameters, with no paging.
     */
    public List<P> queryAll() {
        return query(OP_QUERY, null, null);
    }

    public List<P> query(Object params) {
        return query(OP_QUERY, params, null);
    }

    public List<P> query(Object params, Page page) {
        return query(OP_QUERY, params, page);
    }

    /**
     * 添加数据库类型参数
     */
    private void addDbTypeParam(Object params) {
        // Only AbstractPo and Map parameters get a database type; null and any other types are
        // passed on unchanged.
        if (params instanceof AbstractPo) {
            addDbTypeParamByPo((AbstractPo) params);
        } else if (params instanceof Map) {
            addDbTypeParamByMap((Map<String, Object>) params);
        }
    }

    /**
     * Sets the database type on the PO itself; on SQLException it is only logged, and the query
     * still runs without it.
     */
    private void addDbTypeParamByPo(AbstractPo po) {
        // The JdbcTemplate bean is looked up on every call, and its data source decides the
        // reported database type.
        JdbcTemplate jdbcTemplate = AppUtil.getBean(JdbcTemplate.class);
        try {
            String dbtype = DbUtil.getDbTypeByDataSource(jdbcTemplate.getDataSource());
            po.setDbType(dbtype);
        } catch (SQLException e) {
            logger.warn("{}", e.getMessage(), e);
        }
    }


    /**
     * Puts the detected type under the "dbType" key, overwriting any value the caller supplied; a
     * SQLException is logged and the key is left as it was.
     */
    private void addDbTypeParamByMap(Map<String, Object> params) {
        JdbcTemplate jdbcTemplate = AppUtil.getBean(JdbcTemplate.class);
        try {
            String dbtype = DbUtil.getDbTypeByDataSource(jdbcTemplate.getDataSource());
            params.put("dbType", dbtype);
        } catch (SQLException e) {
            logger.warn("{}", e.getMessage(), e);
        }
    }


}
