/*
 * Checks a batch of map rows for unique-column clashes in three stages: rows sharing a key inside
 * the batch, keys claimed at the same moment by other threads through a map fetched from the
 * collection manager, and values already stored in the table. Every per-call setting (validation,
 * JdbcTemplate, update mode, existence callbacks) lives in a ThreadLocal, so the setters must run
 * on the same thread before validate, and processAfterInvoke must follow to release claimed keys
 * and clear that state. validate first drops rows whose stored unique values are unchanged and
 * then groups the rest by a joined key. Between stages it keeps only the rows that
 * errors.filterValidObjects returns.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.table.colmap.MapRowMapper;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.ObjectError;

public class MapUniquePropertyValidator implements IMapValidator<MapUniquePropertyValidation> {

	/**
	 * Prefix of the collection-manager key; genValueMapKey appends the entity full name and the
	 * validation name.
	 */
	private static final String UNIQUE_VALUE_MAP_KEY = "$" + MapUniquePropertyValidator.class.getSimpleName() + "$VALUEMAP";

	/**
	 * Supplies the map in which keys are claimed; the concurrency stage depends on calls with the
	 * same key getting the same map.
	 */
	@Autowired
	private IConcurrentCollectionManager collectionManager;

	@Autowired
	private JdbcTemplateProvider jdbcTemplateProvider;

	/**
	 * This thread's reference to the map fetched for the current entity and validation, set by
	 * createUniqueValueMap at each validate call.
	 */
	private ThreadLocal<Map<String, Long>> uniqueValueMap = new ThreadLocal<Map<String, Long>>();
	/**
	 * Keys this thread claimed without a clash; clearContext removes them from the shared map.
	 */
	private ThreadLocal<Set<String>> contextUniqueValueSet = new ThreadLocal<Set<String>>();
	private ThreadLocal<MapUniquePropertyValidation> validation = new ThreadLocal<MapUniquePropertyValidation>();
	/**
	 * When true, each unique column is checked on its own and keys are prefixed with the column's
	 * attrCode.
	 */
	private ThreadLocal<Boolean> singleUniqueValue = new ThreadLocal<Boolean>();
	private ThreadLocal<Boolean> isUpdate = new ThreadLocal<Boolean>();
	/**
	 * Any non-blank string means skip; setSkipValidation stores "0", and only removeSkipValidation
	 * clears it, clearContext does not.
	 */
	private ThreadLocal<String> isSkip = new ThreadLocal<String>();

	private ThreadLocal<String> fullEntityName = new ThreadLocal<String>();
	private ThreadLocal<JdbcTemplate> jdbcTemplate = new ThreadLocal<JdbcTemplate>();
	/**
	 * Optional per-row existence tests; when set for the current mode, validateForCount calls them
	 * instead of querying the table.
	 */
	private ThreadLocal<Function<Object, Boolean>> existInDBExecutionForInsert = new ThreadLocal<>();
	private ThreadLocal<Function<Object, Boolean>> existInDBExecutionForUpdate = new ThreadLocal<>();

	public MapUniquePropertyValidator() {
	}

	/**
	 * jdbcTemplateProvider is not set here, yet validateForBatch uses it for single-column batches
	 * above 10 rows.
	 */
	public MapUniquePropertyValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

	/**
	 * 获取实体的全名
	 */
	public String getFullEntityName() {
		return fullEntityName.get();
	}

	public boolean isSkipValidation() {
		return StringUtil.isNotBlank(isSkip.get());
	}

	public void setSkipValidation() {
		isSkip.set("0");
	}

	public void removeSkipValidation() {
		isSkip.remove();
	}

	public Boolean getSingleUniqueValue() {
		// An unset value counts as false.
		return singleUniqueValue.get() == null ? false : singleUniqueValue.get();
	}

	public void setSingleUniqueValue(Boolean singleUniqueValue) {
		this.singleUniqueValue.set(singleUniqueValue);
	}

	/**
	 * 数据库服务类
	 */
	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate.get();
	}

	/**
	 * 数据库服务类,若调用需要在validate执行前
	 */
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate.set(jdbcTemplate);
	}

	@Override
	public MapUniquePropertyValidation getValidation() {
		return validation.get();
	}

	@Override
	public void setValidation(MapUniquePropertyValidation validation) {
		this.validation.set(validation);
	}

	/**
	 * 是否更新?
	 */
	public boolean isUpdate() {
		// An unset value counts as an insert.
		if (isUpdate.get() != null && isUpdate.get()) {
			return true;
		}
		return false;
	}

	/**
	 * 是否更新?
	 */
	public void setUpdate(Boolean value) {
		this.isUpdate.set(value);
	}

	public Function<Object, Boolean> getExistInDBExecutionForInsert() {
		return existInDBExecutionForInsert.get();
	}

	public void setExistInDBExecutionForInsert(Function<Object, Boolean> existInDBExecutionForInsert) {
		this.existInDBExecutionForInsert.set(existInDBExecutionForInsert);
	}

	public Function<Object, Boolean> getExistInDBExecutionForUpdate() {
		return existInDBExecutionForUpdate.get();
	}

	public void setExistInDBExecutionForUpdate(Function<Object, Boolean> existInDBExecutionForUpdate) {
		this.existInDBExecutionForUpdate.set(existInDBExecutionForUpdate);
	}

	/**
	 * Releases the thread's claimed keys and per-call state; with no validation set nothing was
	 * claimed, so it returns early.
	 */
	public void processAfterInvoke() {
		MapUniquePropertyValidation validation = getValidation();
		if (validation == null)
			return;// 未使用Validate

		// Inside a transaction the release waits until completion, so claimed keys stay in the
		// shared map while the rows are uncommitted.
		if (TransactionHelper.inTransactionScope()) {
			TransactionHelper.doAfterCompletion(status -> {
				clearContext();
			});
		} else {
			clearContext();
		}

	}

	/**
	 * Returns null when skipped or when there is nothing to check; otherwise returns the error
	 * collection, which may be empty.
	 */
	public MapValidationErrors validate(List<Map> dataMaps) {
		if (isSkipValidation()) {
			return null;
		}
		MapUniquePropertyValidation validation = getValidation();
		if (validation == null)
			return null;// 未使用Validate
		List<Column> uniqueProperties = validation.getUniqueProperties();
		if (CollectionUtils.isEmpty(uniqueProperties))
			return null;// 无需唯一校验
		List<QueryField> filterProperties = validation.getFilterProperties();
		if (BeanUtils.isEmpty(dataMaps))
			return null;// 参数无效
		// Null rows are dropped first, so a list of only nulls counts as empty.
		dataMaps = dataMaps.stream().filter(data -> data != null).collect(Collectors.toList());
		if (BeanUtils.isEmpty(dataMaps))
			return null;// List 集合里所有元素为 null
		createFullEntityName();
		createUniqueValueMap();
		MapValidationErrors errors = new MapValidationErrors();

		Map[] resolvedDataObjects = new Map[dataMaps.size()];
		dataMaps.toArray(resolvedDataObjects);
		// A null JdbcTemplate yields null here with a single error added; rows whose unique values
		// did not change are removed.
		resolvedDataObjects = getResolvedDataObjects(uniqueProperties, filterProperties, resolvedDataObjects, errors);
		if (resolvedDataObjects == null || resolvedDataObjects.length == 0) {
			return errors;
		}

		// In single mode each column runs the full pipeline alone, and all columns write into the
		// same error collection.
		if (getSingleUniqueValue()) {
			for (Column uniqueProperty : uniqueProperties) {
				List<Column> singleProperties = new ArrayList<>();
				singleProperties.add(uniqueProperty);
				this.validationUniques(singleProperties, filterProperties, errors, resolvedDataObjects);
			}
			return errors;
		}

		return this.validationUniques(uniqueProperties, filterProperties, errors, resolvedDataObjects);
	}

	/**
	 * Order matters: in-batch duplicates, then shared-map claims, then the database, each stage
	 * seeing only rows that passed the last.
	 */
	private MapValidationErrors validationUniques(List<Column> uniqueProperties, List<QueryField> filterProperties, MapValidationErrors errors, Map[] resolvedDataObjects) {
		MapUniqueValueGroup uniqueValueGroup = buildUniqueValueGroup(uniqueProperties, resolvedDataObjects, errors);
		if (CollectionUtils.isEmpty(uniqueValueGroup)) {
			return errors;
		}
		List<Object> maps = Arrays.asList(resolvedDataObjects);
		// Rows flagged as duplicates are removed before claiming, so their keys are never put into
		// the shared map.
		resolvedDataObjects = errors.filterValidObjects(maps).toArray(new Map[0]);
		if (resolvedDataObjects.length > 0) {
			validateConcurrent(uniqueProperties, resolvedDataObjects, uniqueValueGroup, errors);
			maps = Arrays.asList(resolvedDataObjects);
			resolvedDataObjects = errors.filterValidObjects(maps).toArray(new Map[0]);// 过滤重复的核心
		}
		if (resolvedDataObjects.length > 0) {
			validateExist(uniqueProperties, filterProperties, resolvedDataObjects, uniqueValueGroup, errors);
		}
		return errors;
	}

	/**
	 * Keeps a row when no stored row has its primary key under the filters, or when any unique
	 * column differs from the stored one; rows identical to the stored row need no check.
	 */
	private Map[] getResolvedDataObjects(List<Column> uniqueProperties, List<QueryField> filterProperties, Map[] dataObjects, MapValidationErrors errors) {
		MapUniquePropertyValidation validation = getValidation();
		if (getJdbcTemplate() == null) {
			ObjectError error = validation.createJdbcTemplateNullError();
			errors.addError(error);
			return null;
		}

		return Stream.of(dataObjects).filter(o -> {
			Object id = o.get(validation.getPkProperty().getAttrCode());
			// A missing or blank id becomes a fresh generated id, which matches no stored row, so
			// the row is kept as new.
			id = (id == null ? UniqueIdUtil.getId() : (StringUtil.isBlank(id.toString()) ? UniqueIdUtil.getId() : id));
			String tableName = validation.getTable().getName();
			String pkName = validation.getPkProperty().getName();
			StringBuilder selectFieldSql = new StringBuilder(validation.getPkProperty().getName()).append(",");
			for (Column uniqueProperty : uniqueProperties) {
				String columnName = uniqueProperty.getName();
				selectFieldSql.append(columnName).append(",");
			}
			// Drops the trailing comma; the primary key column is always first, so the list is
			// never empty.
			selectFieldSql.setLength(selectFieldSql.length() - 1);
			StringBuilder sql = new StringBuilder("select ").append(selectFieldSql.toString()).append(" from ").append(tableName).append(" where ").append(pkName).append("=? ");
			Object[] params = { id };
			if (BeanUtils.isNotEmpty(filterProperties)) {
				for (QueryField queryField : filterProperties) {
					sql.append(FieldRelation.AND.value()).append(" ");
					sql.append(queryField.getJdbcSql());
					// One parameter is added per filter, in the same order as its SQL fragment.
					params = Arrays.copyOf(params, params.length + 1);
					params[params.length - 1] = queryField.getValue();
				}
			}
			List<Map> oldObjs = getJdbcTemplate().query(sql.toString(), params, new MapRowMapper());
			if (BeanUtils.isEmpty(oldObjs))
				return true;
			// Values are compared with Objects.equals on the raw objects, so a stored 5 and a new
			// "5" differ and the row is kept.
			return uniqueProperties.stream().anyMatch(u -> {
				Object oldValue = oldObjs.get(0).get(u.getName());
				Object newValue = o.get(u.getAttrCode());
				return !Objects.equals(oldValue, newValue);
			});
		}).toArray(Map[]::new);
	}

	/**
	 * 并发校验(同一个事务单元中是无法做到绝对的)
	 */
	private void validateConcurrent(List<Column> uniqueProperties, Map[] dataObjects, MapUniqueValueGroup uniqueValueGroup, MapValidationErrors errors) {

		// Sorted keys make every thread claim overlapping keys in the same order.
		final String[] uniqueValues = uniqueValueGroup.getUniqueValues();
		final int len = uniqueValues.length;
		// More than 10 values use a concurrent set. Otherwise a HashSet sized to len with load
		// factor 1 avoids rehashing. All run on the calling thread, whose ThreadLocals hold the
		// shared map and the validation.
		final boolean parallel = len > 10;
		// When no clash occurs this set becomes, or is merged into, the thread's context set.
		final Set<String> tempSet = parallel ? ConcurrentHashMap.newKeySet(len) : new HashSet<>(len, 1f);
		final AtomicBoolean hasError = new AtomicBoolean(false);
		try {
			Stream.of(uniqueValues).forEach(uniqueValue -> {
				validateConcurrent0(uniqueProperties, uniqueValue, tempSet, hasError, uniqueValueGroup, errors, parallel);
			});
		} catch (Throwable e) {
			// On an exception the same rollback or bookkeeping as the normal path runs before
			// rethrowing.
			if (hasError.get()) {
				if (!tempSet.isEmpty()) {
					// 移除刚插入的Value
					Iterator<Map.Entry<String, Long>> iterator = uniqueValueMap.get().entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Long> entry = iterator.next();
						if (tempSet.contains(entry.getKey())) {
							iterator.remove();
						}
					}
					tempSet.clear();
				}
			} else {
				if (!CollectionUtils.isEmpty(tempSet)) {
					if (BeanUtils.isNotEmpty(contextUniqueValueSet.get())) {
						contextUniqueValueSet.get().addAll(tempSet);
					} else {
						contextUniqueValueSet.set(tempSet);
					}
				}
			}
			throw e;
		}
		// A single clash releases every key this call claimed, so a failed batch leaves nothing in
		// the shared map.
		if (hasError.get()) {
			if (!tempSet.isEmpty()) {
				// 移除刚插入的Value
				Iterator<Map.Entry<String, Long>> iterator = uniqueValueMap.get().entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Long> entry = iterator.next();
					if (tempSet.contains(entry.getKey())) {
						iterator.remove();
					}
				}
				tempSet.clear();
			}
		} else {
			if (!CollectionUtils.isEmpty(tempSet)) {
				if (BeanUtils.isNotEmpty(contextUniqueValueSet.get())) {
					contextUniqueValueSet.get().addAll(tempSet);
				} else {
					contextUniqueValueSet.set(tempSet);
				}
			}
		}
	}

	/**
	 * Claims one key by putting a timestamp in the shared map; a previous value means another
	 * claim holds it.
	 */
	private void validateConcurrent0(List<Column> uniqueProperties, String uniqueValue, Set<String> tempSet, AtomicBoolean hasError, MapUniqueValueGroup uniqueValueGroup, MapValidationErrors errors, boolean parallel) {
		if (StringUtils.isEmpty(uniqueValue))
			return;// null won't be inserted
		// Once a clash is seen, later values are not claimed.
		if (hasError.get())
			return; // some error has occored
		Long currentTimeMillis = System.currentTimeMillis();
		// put overwrites the other claimant's timestamp, but the key stays present and is not
		// added to tempSet, so this call does not release it.
		Long previousValue = uniqueValueMap.get().put(uniqueValue, currentTimeMillis);
		LoggerFactory.getLogger(getClass()).debug("currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, previousValue);
		if (previousValue == null) {
			tempSet.add(uniqueValue);
		} else {
			hasError.set(true);
			MapUniquePropertyValidation validation = getValidation();
			List<Map> objects = uniqueValueGroup.get(uniqueValue);
			// Every row in the clashing group receives a concurrent error.
			List<ObjectError> objectErrors = objects.stream().map(dataObject -> validation.createUniquePropertyConcurrentError(dataObject, uniqueProperties)).collect(Collectors.toList());
			if (parallel) {
				synchronized (errors) {
					errors.addErrors(objectErrors);
				}
			} else {
				errors.addErrors(objectErrors);
			}
		}
	}

	/**
	 * With 10 rows or fewer, each row is queried alone. Above that, composite keys are queried per
	 * row too, on the calling thread (its ThreadLocals hold the JdbcTemplate). A single column
	 * uses IN queries of at most 1000 values, so 2500 rows make three queries.
	 */
	private void validateExist(List<Column> uniqueProperties, List<QueryField> filterProperties, Map[] dataObjects, MapUniqueValueGroup uniqueValueGroup, MapValidationErrors errors) {
		MapUniquePropertyValidation validation = getValidation();
		if (getJdbcTemplate() == null) {
			ObjectError error = validation.createJdbcTemplateNullError();
			errors.addError(error);
			return;
		}
		// Example: 8 rows are each counted with their own query; 30 rows with two unique columns
		// also go row by row, but synchronize on errors.
		if (dataObjects.length <= 10) {
			for (Map dataObject : dataObjects) {
				validateForCount(uniqueProperties, filterProperties, errors, dataObject, false);
			}
		} else if (uniqueProperties.size() > 1) {
			Stream.of(dataObjects).forEach(item -> {
				validateForCount(uniqueProperties, filterProperties, errors, item, true);
			});
		} else {
			// Example: 2500 single-column rows become pages of 1000, 1000 and 500, one IN query
			// each.
			final int batchSize = 1000;
			if (dataObjects.length > batchSize) {
				List<Map[]> pages = PageUtils.getAllPageDatas(batchSize, dataObjects);
				for (Map[] pageDataObjects : pages) {
					validateForBatch(uniqueProperties.get(0), filterProperties, pageDataObjects, uniqueValueGroup, errors);
				}
			} else {
				validateForBatch(uniqueProperties.get(0), filterProperties, dataObjects, uniqueValueGroup, errors);
			}
		}
	}

	/**
	 * 数据库中是否含有唯一属性相同的
	 */
	private void validateForBatch(Column uniqueProperty, List<QueryField> filterProperties, Map[] dataObjects, MapUniqueValueGroup uniqueValueGroup, MapValidationErrors errors) {
		MapUniquePropertyValidation validation = getValidation();
		if (getJdbcTemplate() == null) {
			ObjectError error = validation.createJdbcTemplateNullError();
			errors.addError(error);
			return;
		}
		List<Object> params = new ArrayList<>();
		// 构建SQL：select * from [table] where [column] in (?,?,?,?)
		String sql = buildSqlForBatch(uniqueProperty, filterProperties, dataObjects, params);
		if (params.isEmpty()) {
			// 无参数，无条件
			return;
		}
		// 执行
		List<Map> rows = jdbcTemplateProvider.query(getJdbcTemplate(), new MapRowMapper(), sql, params.toArray());
		// Stored values are turned into the same string form as the group keys so the set lookup
		// can match them.
		Set<String> uniqueValuesFromDB = new HashSet<>(16);
		for (Map row : rows) {
			Object value = row.get(uniqueProperty.getName());
			if (BeanUtils.isEmpty(value))
				continue;
			uniqueValuesFromDB.add(getSingleUniqueValue() ? uniqueProperty.getAttrCode() + value : value.toString());
		}
		if (CollectionUtils.isEmpty(uniqueValuesFromDB))
			return;// 数据库中取出来的唯一属性都无效
		// Stored values match group keys by their string form (attrCode in front in single mode).
		for (String uniqueValue : uniqueValueGroup.getUniqueValues()) {
			// Each page scans every group key, but the query returns only that page's values, so
			// matches come from the page's rows.
			if (uniqueValuesFromDB.contains(uniqueValue)) {
				List<Map> objects = uniqueValueGroup.get(uniqueValue);
				for (Map dataObject : objects) {
					errors.addError(validation.createUniquePropertyExistError(dataObject, Collections.singletonList(uniqueProperty)));
				}
			}
		}
	}

	/**
	 * Appends params in placeholder order: the unique values first, then one value per filter.
	 */
	private String buildSqlForBatch(Column uniqueProperty, List<QueryField> filterProperties, Map[] dataObjects, List<Object> params) {
		StringBuilder sql = new StringBuilder("select * from ");
		sql.append(getValidation().getTable().getName());

		List<Object> uniqueValues = new ArrayList<>(dataObjects.length);
		for (Map dataObject : dataObjects) {
			Object value = dataObject.get(uniqueProperty.getAttrCode());
			if (BeanUtils.isEmpty(value))
				continue;
			uniqueValues.add(value);
		}
		// With no non-empty value the SQL has no WHERE and params stays empty, which tells the
		// caller to skip the query.
		if (!CollectionUtils.isEmpty(uniqueValues)) {
			sql.append(" where ").append(uniqueProperty.getName()).append(" in (");
			for (int i = 0; i < uniqueValues.size(); i++) {
				sql.append("?,");
			}
			sql.setLength(sql.length() - 1);
			sql.append(")");
			params.addAll(uniqueValues);
		} else {
			// 无唯一值时不查询
			return sql.toString();
		}
		if (BeanUtils.isNotEmpty(filterProperties)) {
			sql.append(FieldRelation.AND.value()).append(" (");
			int index = 0;
			for (QueryField queryField : filterProperties) {
				if (index > 0) {
					sql.append(FieldRelation.AND.value()).append(" ");
				}
				sql.append(queryField.getJdbcSql());
				params.add(queryField.getValue());
				index++;
			}
			sql.append(")");
		}
		return sql.toString();
	}

	/**
	 * Adds at most one error for the row and always returns false; the result lives in errors.
	 */
	private boolean validateForCount(List<Column> uniqueProperties, List<QueryField> filterProperties, MapValidationErrors errors, Map dataObject, boolean parallel) {
		boolean exist = false;
		List<Map> datas = null;
		// The table is queried only when no callback exists for the current mode; a row with no
		// unique values or no match ends here.
		if ((isUpdate() && getExistInDBExecutionForUpdate() == null) || (!isUpdate() && getExistInDBExecutionForInsert() == null)) {
			List<Object> params = new ArrayList<>();
			String sql = buildSql(uniqueProperties, filterProperties, dataObject, params);
			// Empty params means the row has no value, so no query is run.
			if (params.isEmpty())
				return false;
			datas = getJdbcTemplate().query(sql, params.toArray(new Object[0]), new MapRowMapper());
			// 在更新情况下唯一
			if (BeanUtils.isEmpty(datas))
				return false;
		}

		if (isUpdate()) {
			if (getExistInDBExecutionForUpdate() == null) {
				// One matching row with this row's primary key is the row itself, so only a
				// different key is a clash; two or more matches always clash.
				if (datas.size() == 1) {
					Map oldObject = datas.get(0);
					Object newId = dataObject.get(getValidation().getPkProperty().getAttrCode());
					Object oldId = oldObject.get(getValidation().getPkProperty().getName());
					exist = !oldId.equals(newId);// 更新情况下主键不等，可能导致唯一键冲突
				} else {
					// 否则肯定导致冲突
					exist = true;
				}
			} else {
				exist = getExistInDBExecutionForUpdate().apply(dataObject);
			}
			if (exist) {
				// Update clashes use the concurrent error factory, inserts below use the exist
				// error factory.
				ObjectError error = getValidation().createUniquePropertyConcurrentError(dataObject, uniqueProperties);
				if (parallel) {
					synchronized (errors) {
						errors.addError(error);
					}
				} else {
					errors.addError(error);
				}
			}

		} else {
			// With no callback, any matching row counts as existing; with a callback, its answer
			// decides alone.
			if (getExistInDBExecutionForInsert() == null) {
				exist = true;
			} else {
				exist = getExistInDBExecutionForInsert().apply(dataObject);
			}
			if (exist) {
				ObjectError error = getValidation().createUniquePropertyExistError(dataObject, uniqueProperties);
				if (parallel) {
					synchronized (errors) {
						errors.addError(error);
					}
				} else {
					errors.addError(error);
				}
			}
		}
		return false;
	}

	/**
	 * Empty values are skipped; with none at all the SQL ends after "where" and params stays
	 * empty, so it is not run.
	 */
	private String buildSql(List<Column> uniqueProperties, List<QueryField> filterProperties, Map dataObject, List<Object> params) {
		StringBuilder sql = new StringBuilder("select * from ");
		sql.append(getValidation().getTable().getName()).append(" where ");
		FieldRelation relation = FieldRelation.AND;
		if (getSingleUniqueValue()) {
			// Single mode joins the columns with OR, so a match on any of them is found.
			relation = FieldRelation.OR;
		}
		StringBuilder whereSql = new StringBuilder();
		for (Column uniqueProperty : uniqueProperties) {
			Object value = dataObject.get(uniqueProperty.getAttrCode());
			if (BeanUtils.isEmpty(value))
				continue;
			whereSql.append(uniqueProperty.getName()).append("=? ").append(relation.value()).append(" ");
			params.add(value);
		}
		if (whereSql.length() > 0) {
			sql.append("(");
			// Trims the final relation and its trailing space; for R as the relation, "a=? R b=? R
			// " becomes "a=? R b=? ".
			whereSql.setLength(whereSql.length() - (relation.value().length() + 1));
			whereSql.append(") ");
			sql.append(whereSql);
			if (BeanUtils.isNotEmpty(filterProperties)) {
				sql.append(FieldRelation.AND.value()).append(" (");
				int index = 0;
				for (QueryField queryField : filterProperties) {
					if (index > 0) {
						sql.append(FieldRelation.AND.value()).append(" ");
					}
					sql.append(queryField.getJdbcSql());
					params.add(queryField.getValue());
					index++;
				}
				sql.append(")");
			}
		}
		return sql.toString();
	}

	/**
	 * Removes this thread's claimed keys from the shared map before dropping the ThreadLocals; the
	 * skip flag and single mode are left as they are.
	 */
	private void clearContext() {
		Set<String> contextUniqueValueSetValue = contextUniqueValueSet.get();
		if (contextUniqueValueSetValue != null) {
			Iterator<String> iterator = contextUniqueValueSetValue.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				uniqueValueMap.get().remove(key);
			}
		}
		uniqueValueMap.remove();
		contextUniqueValueSet.remove();
		validation.remove();
		jdbcTemplate.remove();
		isUpdate.remove();
		fullEntityName.remove();
		existInDBExecutionForInsert.remove();
		existInDBExecutionForUpdate.remove();
	}

	private void createFullEntityName() {
		fullEntityName.set(getValidation().getFullName());
	}

	/**
	 * Rows with a blank key are not grouped and are not checked in later stages; each row in a
	 * group of two or more gets a duplicate error.
	 */
	private MapUniqueValueGroup buildUniqueValueGroup(List<Column> uniqueProperties, Map[] dataObjects, MapValidationErrors errors) {
		MapUniqueValueGroup uniqueValueGroup = new MapUniqueValueGroup();
		Stream.of(dataObjects).forEach(o -> {
			String value = getDataObjectUniqueValue(uniqueProperties, o);
			if (StringUtil.isNotBlank(value)) {
				List<Map> matchingObjects = uniqueValueGroup.get(value);
				if (matchingObjects == null) {
					matchingObjects = new ArrayList<>();
					uniqueValueGroup.put(value, matchingObjects);
				}
				matchingObjects.add(o);
			}
		});
		for (Map.Entry<String, List<Map>> entry : uniqueValueGroup.entrySet()) {
			List<Map> group = entry.getValue();
			if (group.size() > 1) {
				MapUniquePropertyValidation validation = getValidation();
				for (Map dataObject : group) {
					ObjectError createError = validation.createUniquePropertyMultipleError(dataObject);
					errors.addError(createError);
				}
			}
		}
		return uniqueValueGroup;
	}

	/**
	 * Joins the non-empty values with commas; a = "x" and b = 5 give "x,5", and single mode with
	 * attrCode a gives "ax". Returns null when every value is empty.
	 */
	private String getDataObjectUniqueValue(List<Column> uniqueProperties, Map dataObject) {
		List<String> valueList = new ArrayList<>(uniqueProperties.size());
		boolean hasValue = false;
		for (Column uniqueProperty : uniqueProperties) {
			Object value = dataObject.get(uniqueProperty.getAttrCode());
			if (BeanUtils.isEmpty(value)) {
				continue;
			}
			if (getSingleUniqueValue()) {
				valueList.add(uniqueProperty.getAttrCode() + value);
			} else {
				valueList.add(String.valueOf(value));
			}
			hasValue = true;
		}
		if (!hasValue)
			return null;
		return String.join(",", valueList);
	}

	/**
	 * Must run after createFullEntityName, since the key includes the full name.
	 */
	private void createUniqueValueMap() {
		uniqueValueMap.set(collectionManager.getMap(genValueMapKey()));
	}

	private String genValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY + ":" + getFullEntityName() + ":" + getValidation().getName();
	}

	private static class MapUniqueValueGroup extends HashMap<String, List<Map>> {
		private static final long serialVersionUID = 1L;

		String[] getUniqueValues() {
			// Keys come back sorted, and null keys are left out.
			return keySet().stream().filter(value -> value != null).sorted().toArray(String[]::new);
		}
	}

}
