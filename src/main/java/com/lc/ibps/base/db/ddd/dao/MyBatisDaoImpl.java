/*
 * Gives generic create, update and delete for MyBatis entities; each subclass supplies the mapper
 * namespace, and statement ids are namespace + "." + key. Single-row writes fill default audit
 * fields, check unique properties, set the MDC operation and run through the shared
 * SqlSessionTemplate. Batch writes go either through one JDBC batch, built from the SQL and
 * parameter order of the namespace's create or update statement, or through a MyBatis BATCH
 * session that this class commits, rolls back and closes itself. Every path that calls the
 * validator ends with processAfterInvoke in a finally block; delete paths skip validation.
 */
package com.lc.ibps.base.db.ddd.dao;

import cn.hutool.core.util.ReflectUtil;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.persistence.dao.AbstractDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.validation.ValidationErrors;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;
import com.lc.ibps.base.saas.context.TenantContext;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * MyBatis的Dao实现类
 * <pre>
 * 描述：MyBatis的Dao实现类
 * </pre>
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, T extends PO<PK>> extends AbstractDao<PK, T> implements Serializable {
    /**
     * Built from getClass(), so log lines carry the concrete subclass name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    protected SqlSessionFactory sqlSessionFactory;
    @Resource
    protected SqlSessionTemplate sqlSessionTemplate;
	@Resource
	protected JdbcTemplate jdbcTemplate;

	@Resource
	protected JdbcTemplateProvider jdbcTemplateProvider;

	@Resource
	protected CurrentContext currentContext;

	@Resource
	protected UniquePropertyValidator uniquePropertyValidator;

	/**
	 * Joined with an operation name for the MDC: "data." + "create" gives "data.create". The other
	 * three constants are statement keys inside the namespace.
	 */
	protected static final String OP_DATA = "data.";
	protected static final String OP_DELETE = "remove";
	protected static final String OP_UPDTE = "update";
	protected static final String OP_CREATE = "create";

    /**
     * Sql管理器中的命名空间
     *
     * @return
     */
    public abstract String getNamespace();
    
    @Override
	public UniquePropertyValidator getUniquePropertyValidator() {
		return uniquePropertyValidator;
	}

	// **************操作数据**************

    /**
	 * 插入一条数据
	 */
	@Override
	public void create(T entity) {
		// 设置默认值
		setCreateFix(entity);
		// Defaults are set before validation, so the validator sees the generated id and tenant.
		createByKey(OP_CREATE, entity);
	}
    
    /**
     * 注意,此方法的参数,要和转成的sql中的占位符一致,如果封装到了entity,那就传entity.如果只用到了id,那就传id
     * 
     * @param sqlKey
     * @param params
     */
    public void createByKey(String sqlKey, Object params) {
    	// A validation error and any insert failure both come out wrapped in a BaseException; the
    	// finally block resets the validator on success or failure.
    	try {
    		// 对元数据进行检查.
    		ValidationErrors errors = uniquePropertyValidator.validate(params);
			if (errors != null && errors.hasError()) {
				throw new BaseException(errors.toString());
			}
    		Map<String, String> outContextMap = new HashMap<String, String>();
			outContextMap.put("operation", OP_DATA + "create");
			LogUtil.setMDC(outContextMap);
			// For namespace "com.x.UserDao" and key "create", the statement run is
			// "com.x.UserDao.create".
			logger.debug("{}", JacksonUtil.toJsonString(params));
            // 执行
			sqlSessionTemplate.insert(getNamespace() + "." + sqlKey, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }finally {
        	uniquePropertyValidator.processAfterInvoke();
        }
    }
    
	/**
     * jdbc批量创建
	 * <pre>
     * 		取create语句的sql，按其占位符顺序读取每个实体的字段值，
	 *		再通过jdbc批量执行
	 * </pre>
	 * @param entitys
	 */
	public void createJdbcBatch(List<T> entitys) {
		try {
			MappedStatement mappedStatement = sqlSessionFactory.getConfiguration().getMappedStatement(getNamespace() + "."+OP_CREATE);
			// The statement is rendered with a null parameter object to get its SQL text and the
			// ordered parameter mappings.
			BoundSql boundSql = mappedStatement.getBoundSql(null);
			String sql = boundSql.getSql();
			// Rows are built before validation, so setCreateFix has already filled ids and audit
			// fields when the list is checked.
			List<Object[]> args = boundCreate(entitys, boundSql, sql);
			ValidationErrors errors = uniquePropertyValidator.validate(entitys);
			if (errors != null && errors.hasError()) {
				throw new BaseException(errors.toString());
			}
			// Every row goes in one batch call through the provider, using the field values read
			// by reflection.
			jdbcTemplateProvider.batchUpdate(sql, args);
		} catch (Exception e) {
			throw new BaseException(e);
		}finally {
			uniquePropertyValidator.processAfterInvoke();
		}
	}

	/**
	 * Builds one argument array per entity in placeholder order. With mappings [id, name], an
	 * entity with id "1" and name "a" yields {"1", "a"}.
	 */
	private List<Object[]> boundCreate( List<T> entitys, BoundSql boundSql, String sql) {
		logger.debug("mappedStatement create sql ==> {}", sql);
		List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
		List<Object[]> args = new ArrayList<Object[]>();
		int sz = entitys.size();
		for (int i = 0; i < sz; i++) {
			T entity = entitys.get(i);
			// 设置默认值
			setCreateFix(entity);
			Object[] arg = new Object[parameterMappings.size()];
			int j = 0;
			for (ParameterMapping parameterMapping : parameterMappings) {
				// Each mapping's property name must match a field on the entity, because it is
				// read directly by hutool reflection.
				Object value = ReflectUtil.getFieldValue(entity, parameterMapping.getProperty());
				arg[j++] = value;
			}
			args.add(arg);
		}
		return args;
	}
    
	public void createMybatisBatch(List<T> entitys) {
		// Opened from the factory rather than the Spring template, so this method owns commit,
		// rollback and close.
		SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
		try {
			// The list is validated once, before defaults are set, unlike the JDBC batch.
			ValidationErrors errors = uniquePropertyValidator.validate(entitys);
			if (errors != null && errors.hasError()) {
				throw new BaseException(errors.toString());
			}
			int sz = entitys.size();
			for (int i = 0; i < sz; i++) {
				T entity = entitys.get(i);
				// 设置默认值
				setCreateFix(entity);
				// The private overload does no validation and no validator reset; the finally
				// block below resets the validator once for the batch.
				createByKey(sqlSession, OP_CREATE, entity);
			}
			// Statements are flushed and committed together; any exception rolls back all of them.
			sqlSession.commit();
		} catch (Exception e) {
			sqlSession.rollback();
			throw new BaseException(e);
		} finally {
			sqlSession.close();
			uniquePropertyValidator.processAfterInvoke();
		}
	}
	
    /**
     * 注意,此方法的参数,要和转成的sql中的占位符一致,如果封装到了entity,那就传entity.如果只用到了id,那就传id
     * 
     * @param sqlKey
     * @param params
     */
    private void createByKey(SqlSession sqlSession, String sqlKey, Object params) {
    	// Sets the MDC and logs only; the caller owns the session, validation and the commit.
    	Map<String, String> outContextMap = new HashMap<String, String>();
		outContextMap.put("operation", OP_DATA + "create");
		LogUtil.setMDC(outContextMap);
		logger.debug("{}", JacksonUtil.toJsonString(params));
		// 执行
		sqlSession.insert(getNamespace() + "." + sqlKey, params);
    }

	/**
	 * Fills only what is missing, and only for AbstractPo entities; other PO types pass through
	 * unchanged.
	 */
	private void setCreateFix(T entity) {
    	if(entity instanceof AbstractPo) {
    		AbstractPo<PK> po = (AbstractPo<PK>) entity;
    		// An id counts as missing when it is null or a blank String; idGenerator then supplies
    		// one.
    		if(po.getId() == null || ((po.getId() instanceof String) && StringUtil.isBlank(String.valueOf(po.getId())))) {
    			po.setId(idGenerator.getId());
    		}
    		if(po.getCreateTime()==null) {
    			po.setCreateTime(new Date());
    		}
    		if(StringUtil.isEmpty(po.getCreateBy()) && currentContext!=null) {
    			po.setCreateBy(currentContext.getCurrentUserId());
    		}
    		if(StringUtil.isEmpty(po.getIp()) && currentContext!=null) {
    			po.setIp(currentContext.getCurrentUserIp());
    		}
    		// The tenant id comes from TenantContext, but only when currentContext was injected.
    		if(StringUtil.isEmpty(po.getTenantId()) && currentContext!=null) {
    			po.setTenantId(TenantContext.getCurrentTenantId());
    		}

			try {
				// Only the value "postgres" is stored on the entity; a SQLException is logged and
				// the write continues.
				String dbtype = DbUtil.getDbTypeByDataSource(this.jdbcTemplate.getDataSource());
				if (dbtype.equals("postgres")) {
					po.setDbType(dbtype);
				}
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}
    }
    
    /**
	 * 更新一条数据
	 */
	@Override
	public void update(T entity) {
		// 设置默认值
		setUpdateFix(entity);
		// Update defaults are applied before the validator runs.
		updateByKey(OP_UPDTE, entity);
	}
	
	public void updateByKey(String sqlKey, Object params) {
		try {
			// 对元数据进行检查.是否可以更新.
			uniquePropertyValidator.setUpdate(true);
			ValidationErrors errors = uniquePropertyValidator.validate(params);
			if (errors != null && errors.hasError()) {
				throw new BaseException(errors.toString());
			}
			Map<String, String> outContextMap = new HashMap<String, String>();
			outContextMap.put("operation", OP_DATA + "update");
			LogUtil.setMDC(outContextMap);
			logger.debug("after:{}", JacksonUtil.toJsonString(params));
			sqlSessionTemplate.update(getNamespace() + "." + sqlKey, params);
        }catch (Exception e) {
            throw new BaseException(e);
        }finally {
        	uniquePropertyValidator.processAfterInvoke();
        }
    }
	
	public void updateJdbcBatch(List<T> entitys) {
		try {
			MappedStatement mappedStatement = sqlSessionFactory.getConfiguration().getMappedStatement(getNamespace() + "."+OP_UPDTE);
			BoundSql boundSql = mappedStatement.getBoundSql(null);
			String sql = boundSql.getSql();
			// As in the create batch, setUpdateFix runs on each row before validation.
			List<Object[]> args = bound(entitys, boundSql, sql);
			uniquePropertyValidator.setUpdate(true);
			ValidationErrors errors = uniquePropertyValidator.validate(entitys);
			if (errors != null && errors.hasError()) {
				throw new BaseException(errors.toString());
			}
			jdbcTemplateProvider.batchUpdate(sql, args);
		} catch (Exception e) {
			throw new BaseException(e);
		}finally {
			uniquePropertyValidator.processAfterInvoke();
		}
	}
    
    /**
     * Same row building as boundCreate, but with update defaults and the update statement's
     * parameter order.
     */
    private List<Object[]> bound(List<T> entitys, BoundSql boundSql, String sql) {
		logger.debug("mappedStatement update sql ==> {}", sql);
		List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
		List<Object[]> args = new ArrayList<Object[]>();
		int sz = entitys.size();
		for (int i = 0; i < sz; i++) {
			T entity = entitys.get(i);
			// 设置默认值
			setUpdateFix(entity);
			Object[] arg = new Object[parameterMappings.size()];
			int j = 0;
			for (ParameterMapping parameterMapping : parameterMappings) {
				Object value = ReflectUtil.getFieldValue(entity, parameterMapping.getProperty());
				arg[j++] = value;
			}
			args.add(arg);
		}
		return args;
	}
	
    public void updateMybatisBatch(List<T> entitys) {
    	SqlSession sqlSession = sqlSessionFactory.openSession(ExecutorType.BATCH);
    	try {
    		// Here validation runs before setUpdateFix touches any entity.
    		uniquePropertyValidator.setUpdate(true);
    		ValidationErrors errors = uniquePropertyValidator.validate(entitys);
			if (errors != null && errors.hasError()) {
				throw new BaseException(errors.toString());
			}
    		for (T entity : entitys) {
    			setUpdateFix(entity);
    			updateByKey(sqlSession, OP_UPDTE, entity);
            }
            sqlSession.commit();
		} catch (Exception e) {
			sqlSession.rollback();
			throw new BaseException(e);
		} finally {
			sqlSession.close();
			uniquePropertyValidator.processAfterInvoke();
		}
    }
    
    private void updateByKey(SqlSession sqlSession, String sqlKey, Object params) {
    	Map<String, String> outContextMap = new HashMap<String, String>();
		outContextMap.put("operation", OP_DATA + "update");
		LogUtil.setMDC(outContextMap);
		logger.debug("after:{}", JacksonUtil.toJsonString(params));
		sqlSession.update(getNamespace() + "." + sqlKey, params);
    }
	
	/**
	 * Always overwrites updateTime; updateBy and ip are overwritten whenever a context is present,
	 * and create fields are never touched.
	 */
	private void setUpdateFix(T entity) {
    	if(entity instanceof AbstractPo) {
    		AbstractPo<PK> po = (AbstractPo<PK>) entity;
    		po.setUpdateTime(new Date());
    		if(currentContext!=null) {
    			po.setUpdateBy(currentContext.getCurrentUserId());
    			po.setIp(currentContext.getCurrentUserIp());
    		}

			try {
				String dbtype = DbUtil.getDbTypeByDataSource(this.jdbcTemplate.getDataSource());
				if (dbtype.equals("postgres")) {
					po.setDbType(dbtype);
				}
			} catch (SQLException e) {
				logger.error(e.getMessage(), e);
			}
		}
    }
    
	@Override
	public void delete(PK id) {
		// deleteByKey sets the same MDC value again and logs the id a second time.
		Map<String, String> outContextMap = new HashMap<String, String>();
		outContextMap.put("operation", OP_DATA + "remove");
		LogUtil.setMDC(outContextMap);
		logger.debug("{}", JacksonUtil.toJsonString(id));
		deleteByKey(OP_DELETE, id);
	}
	
	/**
	 * No validation and no validator reset on the delete path; the key resolves against the
	 * subclass namespace.
	 */
	public void deleteByKey(String sqlKey, Object params) {
		Map<String, String> outContextMap = new HashMap<String, String>();
		outContextMap.put("operation", OP_DATA + "remove");
		LogUtil.setMDC(outContextMap);
		logger.debug("{}", JacksonUtil.toJsonString(params));
		sqlSessionTemplate.delete(getNamespace() + "." + sqlKey, params);
	}

	/**
	 * 通过主键删除数据
	 *
	 */
	@Override
	public void deleteByIds(PK... ids) {
		// A null array is a no-op; otherwise each id is deleted by its own statement, with no
		// batching or transaction here.
		if (ids == null) {
			return;
		}
		for (PK id : ids) {
			delete(id);
		}
	}
}
