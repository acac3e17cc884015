/*
 * Checks that the unique columns of one or more data objects do not clash, in three stages:
 * repeats within the same call, values already reserved in a shared map by other calls, and rows
 * already stored through the repository. Per-call settings (validation, repository, update flag,
 * lookup functions) live in ThreadLocals, so callers set them on the same thread before validate
 * and call processAfterInvoke afterwards. validate first drops objects whose stored row, found by
 * primary key, has the same unique values. It then runs the stages once over all columns combined,
 * or once per column. Values reserved in the shared map stay there until processAfterInvoke
 * releases them, after the transaction completes when one is active.
 */
package com.lc.ibps.base.framework.validation.impl;

import cn.hutool.core.util.ReflectUtil;

import com.lc.ibps.api.base.query.FieldRelation;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultFieldLogic;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.IValidator;
import com.lc.ibps.base.framework.validation.ValidationErrors;
import com.lc.ibps.base.framework.validation.utils.ReflectionUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.ObjectError;

public class UniquePropertyValidator implements IValidator<UniquePropertyValidation> {
	/**
	 * Prefix of the shared-map key; genValueMapKey appends the entity full name and the validation
	 * name.
	 */
	private final static String UNIQUE_VALUE_MAP_KEY = "$" + UniquePropertyValidator.class.getSimpleName() + "$VALUEMAP";

	@Autowired
	private IConcurrentCollectionManager collectionManager;

	/**
	 * Map fetched from collectionManager for this call; keys are unique-value strings and values
	 * are the milliseconds at which they were reserved.
	 */
	private ThreadLocal<Map<String, Long>> uniqueValueMap = new ThreadLocal<>();
	/**
	 * Values this thread reserved successfully; clearContext removes them from the shared map.
	 */
	private ThreadLocal<Set<String>> contextUniqueValueSet = new ThreadLocal<>();
	private ThreadLocal<UniquePropertyValidation> validation = new ThreadLocal<>();
	private ThreadLocal<Boolean> singleUniqueValue = new ThreadLocal<>();
	private ThreadLocal<Boolean> isUpdate = new ThreadLocal<>();
	private ThreadLocal<Boolean> isTenantUnique = new ThreadLocal<>();
	/**
	 * Any non-blank value means skip; setSkipValidation stores "0" only to make it non-blank.
	 */
	private ThreadLocal<String> isSkip = new ThreadLocal<>();
	private ThreadLocal<String> fullEntityName = new ThreadLocal<>();
	private ThreadLocal<IRepository> repository = new ThreadLocal<>();
	/**
	 * Optional lookups that replace the default query; they receive the data object and return
	 * whether a clash exists.
	 */
	private ThreadLocal<Function<Object, Boolean>> existInDBExecutionForInsert = new ThreadLocal<>();
	private ThreadLocal<Function<Object, Boolean>> existInDBExecutionForUpdate = new ThreadLocal<>();

	public UniquePropertyValidator() {

	}

	public UniquePropertyValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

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
		return Optional.ofNullable(singleUniqueValue.get()).orElse(false);
	}

	public void setSingleUniqueValue(Boolean singleUniqueValue) {
		this.singleUniqueValue.set(singleUniqueValue);
	}

	public IRepository getRepository() {
		return repository.get();
	}

	public void setRepository(IRepository repository) {
		this.repository.set(repository);
	}

	@Override
	public UniquePropertyValidation getValidation() {
		return this.validation.get();
	}

	@Override
	public void setValidation(UniquePropertyValidation validation) {
		this.validation.set(validation);
	}

	public boolean isUpdate() {
		return Optional.ofNullable(isUpdate.get()).orElse(false);
	}

	public void setUpdate(Boolean value) {
		this.isUpdate.set(value);
	}

	public boolean isTenantUnique() {
		return Optional.ofNullable(isTenantUnique.get()).orElse(false);
	}

	public void setTenantUnique(Boolean value) {
		this.isTenantUnique.set(value);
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

	public void processAfterInvoke() {
		UniquePropertyValidation validation = getValidation();
		// Without a validation on this thread nothing was set up, so there is nothing to clear.
		if (validation == null) {
			return;
		}
		// Inside a transaction the reservations must outlive the validate call until commit or
		// rollback, so clearing waits for completion.
		if (TransactionHelper.inTransactionScope()) {
			TransactionHelper.doAfterCompletion(status -> {
				clearContext();
			});
		} else {
			clearContext();
		}
	}

	/**
	 * A List is validated as it is, any other object as a list of one.
	 */
	public ValidationErrors validate(Object dataObject) {
		return validate(dataObject instanceof List ? (List<?>) dataObject : Collections.singletonList(dataObject));
	}

	public ValidationErrors validate(List<?> dataObjects) {
		// The skip flag, a missing validation, no unique columns or no non-null objects all return
		// null rather than an empty ValidationErrors.
		if (isSkipValidation()) {
			return null;
		}
		UniquePropertyValidation validation = getValidation();
		if (validation == null) {
			return null;
		}
		List<Column> uniqueProperties = validation.getUniqueProperties();
		if (CollectionUtils.isEmpty(uniqueProperties)) {
			return null;
		}

		if (BeanUtils.isEmpty(dataObjects)) {
			return null;
		}
		// Nulls are removed before the second emptiness check, so a list holding only nulls also
		// returns null.
		dataObjects = dataObjects.stream().filter(data -> data != null).collect(Collectors.toList());
		if (BeanUtils.isEmpty(dataObjects)) {
			return null;
		}

		// The entity name must be set before createUniqueValueMap, because the map key is built
		// from it.
		createFullEntityName();
		createUniqueValueMap();

		ValidationErrors errors = new ValidationErrors();
		Object[] resolvedDataObjects = dataObjects.toArray();
		try {
			// For tenant-wide uniqueness the tenant filter is switched off for the lookups; the
			// finally clears the ignore flag even when it was never set.
			if (isTenantUnique()) {
				TenantContext.ignore();
			}
			resolvedDataObjects = getResolvedDataObjects(uniqueProperties, dataObjects.toArray(), errors);
		} catch (Exception e) {
			throw new BaseException(e);
		} finally {
			TenantContext.clearIgnore();
		}

		// Empty when the repository is missing (its error is already added) or when every object's
		// unique values match its stored row, e.g. an update that leaves those columns unchanged.
		if (resolvedDataObjects.length == 0) {
			return errors;
		}

		// Single-value mode checks each column on its own, so objects clash when any one column
		// repeats; the same errors object collects the results of every pass.
		if (getSingleUniqueValue()) {
			for (Column uniqueProperty : uniqueProperties) {
				List<Column> singleUniqueProperties = new ArrayList<>();
				singleUniqueProperties.add(uniqueProperty);

				try {
					if (isTenantUnique()) {
						TenantContext.ignore();
					}
					validationUniques(singleUniqueProperties, errors, resolvedDataObjects);
				} catch (Exception e) {
					throw new BaseException(e);
				} finally {
					TenantContext.clearIgnore();
				}
			}
		} else {
			try {
				if (isTenantUnique()) {
					TenantContext.ignore();
				}
				// Combined mode treats all the columns as one compound key.
				validationUniques(uniqueProperties, errors, resolvedDataObjects);
			} catch (Exception e) {
				throw new BaseException(e);
			} finally {
				TenantContext.clearIgnore();
			}
		}

		return errors;
	}

	private ValidationErrors validationUniques(List<Column> uniqueProperties, ValidationErrors errors, Object[] resolvedDataObjects) {
		// 1)validate multiple
		UniqueValueGroup uniqueValueGroup = buildUniqueValueGroup(uniqueProperties, resolvedDataObjects, errors);
		// Empty when no object has a value in any of these columns, so nothing can clash.
		if (CollectionUtils.isEmpty(uniqueValueGroup)) {
			return errors;
		}

		// Objects already flagged as repeats in this batch are dropped before reserving, so they
		// take no slots in the shared map.
		resolvedDataObjects = errors.filterValidObjects(Arrays.asList(resolvedDataObjects)).toArray();

		// 2)validate concurrent
		if (resolvedDataObjects.length > 0) {
			validateConcurrent(uniqueProperties, resolvedDataObjects, uniqueValueGroup, errors);
			// Objects that clashed with another reservation are not looked up in storage.
			resolvedDataObjects = errors.filterValidObjects(Arrays.asList(resolvedDataObjects)).toArray();
		}

		// 3)validate exist
		if (resolvedDataObjects.length > 0) {
			validateExist(uniqueProperties, resolvedDataObjects, uniqueValueGroup, errors);
		}
		return errors;
	}

	private Object[] getResolvedDataObjects(List<Column> uniqueProperties, Object[] dataObjects, ValidationErrors errors) {
		UniquePropertyValidation validation = getValidation();
		// Without a repository no stored rows can be read, so one error is added and no object
		// goes on.
		if (getRepository() == null) {
			ObjectError error = validation.createRepositoryNullError();
			errors.addError(error);
			return new Object[0];
		}

		return Stream.of(dataObjects).filter(o -> {
			// A null id becomes an empty string so the lookup still runs; when no row is found the
			// object counts as new and is kept.
			Object id = ReflectUtil.getFieldValue(o, validation.getPkProperty().getAttrCode());
			// The cache is bypassed so the comparison uses the stored row rather than a cached
			// copy.
			getRepository().setSkipCache();// skip cache.
			Object oldObj = getRepository().get(id == null ? "" : id.toString());
			getRepository().removeSkipCache();
			if (BeanUtils.isEmpty(oldObj)) {
				return true;
			}

			// Kept only if at least one unique column changed; e.g. stored code "A" with new code
			// "A" drops out, while new code "B" stays.
			return uniqueProperties.stream().anyMatch(u -> {
				Object oldValue = ReflectionUtil.getFieldValueIfNullReturnDefault(oldObj, u.getAttrCode());
				Object newValue = ReflectionUtil.getFieldValueIfNullReturnDefault(o, u.getAttrCode());
				return !oldValue.equals(newValue);
			});
		}).toArray();
	}

	/**
	 * Reserves every unique value in the shared map. More than 10 values use a concurrent set;
	 * fewer use a HashSet with load factor 1 sized to len. All run on the calling thread, whose
	 * ThreadLocals hold the shared map and the validation.
	 */
	private void validateConcurrent(List<Column> uniqueProperties, Object[] dataObjects, UniqueValueGroup uniqueValueGroup, ValidationErrors errors) {
		String[] uniqueValues = uniqueValueGroup.getUniqueValues();
		final int len = uniqueValues.length;
		final boolean parallel = len > 10;

		Set<String> tempSet = parallel ? ConcurrentHashMap.newKeySet(len) : new HashSet<>(len, 1);
		// Set by the per-value step on the first clash; the remaining values are then skipped.
		AtomicBoolean hasError = new AtomicBoolean(false);

		try {
			Stream.of(uniqueValues).forEach(uniqueValue -> {
				validateConcurrent0(uniqueProperties, uniqueValue, tempSet, hasError, uniqueValueGroup, errors, parallel);
			});
		} catch (Throwable e) {
			// On an exception the same release-or-record step runs as on normal exit, then the
			// exception is rethrown.
			if (hasError.get()) {
				// 只清除当前线程处理的数据
				if (!tempSet.isEmpty()) {
					Iterator<Map.Entry<String, Long>> ite = uniqueValueMap.get().entrySet().iterator();
					while (ite.hasNext()) {
						Map.Entry<String, Long> entry = ite.next();
						if (tempSet.contains(entry.getKey())) ite.remove();
					}
					tempSet.clear();
				}
			} else {
				if (!CollectionUtils.isEmpty(tempSet)) {
					// Adds to an existing set, so several validate calls on this thread before
					// processAfterInvoke are all released together.
					if (BeanUtils.isNotEmpty(contextUniqueValueSet.get())) {
						contextUniqueValueSet.get().addAll(tempSet);
					} else {
						contextUniqueValueSet.set(tempSet);
					}
				}
			}
			throw e;
		}

		// On a clash every value this call reserved is released, so a rejected batch holds no
		// slot; otherwise they are recorded for clearContext to release later.
		if (hasError.get()) {
			// 只清除当前线程处理的数据
			if (!tempSet.isEmpty()) {
				Iterator<Map.Entry<String, Long>> ite = uniqueValueMap.get().entrySet().iterator();
				while (ite.hasNext()) {
					Map.Entry<String, Long> entry = ite.next();
					if (tempSet.contains(entry.getKey())) ite.remove();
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

	private void validateConcurrent0(List<Column> uniqueProperties, String uniqueValue, Set<String> tempSet, AtomicBoolean hasError, UniqueValueGroup uniqueValueGroup, ValidationErrors errors, boolean parallel) {
		if (StringUtils.isEmpty(uniqueValue)) {
			return;
		}
		// Once a clash is seen, later values are not reserved. Those already reserved sit in
		// tempSet and are removed afterwards.
		if (hasError.get()) {
			return;
		}

		Long currentTimeMillis = System.currentTimeMillis();
		// put returns the earlier holder's timestamp; non-null means some call that has not yet
		// released the value already holds it, including an earlier call on this thread.
		Long previousValue = uniqueValueMap.get().put(uniqueValue, currentTimeMillis);

		LoggerFactory.getLogger(getClass()).debug("currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, previousValue);

		if (previousValue == null) {
			tempSet.add(uniqueValue);
		} else {
			hasError.set(true);
			UniquePropertyValidation validation = getValidation();
			// Every object carrying the clashing value gets an error, not only the first.
			List<Object> objects = uniqueValueGroup.get(uniqueValue);
			List<ObjectError> objectErrors = objects.stream().map(dataObject -> validation.createUniquePropertyConcurrentError(dataObject, uniqueProperties)).collect(Collectors.toList());
			if (parallel) {
				// The errors object is locked only when the parallel flag is on.
				synchronized (errors) {
					errors.addErrors(objectErrors);
				}
			} else {
				errors.addErrors(objectErrors);
			}
		}
	}

	/**
	 * Up to 10 objects get one query each, and so do more objects with several properties (on the
	 * calling thread: its ThreadLocals and transaction are what the queries need). A single
	 * property uses IN queries of at most 1000 values; 2500 objects give pages of 1000, 1000 and
	 * 500.
	 */
	private void validateExist(List<Column> uniqueProperties, Object[] dataObjects, UniqueValueGroup uniqueValueGroup, ValidationErrors errors) {
		UniquePropertyValidation validation = getValidation();
		if (getRepository() == null) {
			ObjectError error = validation.createRepositoryNullError();
			errors.addError(error);
			return;
		}

		if (dataObjects.length <= 10) {
			for (Object dataObject : dataObjects) {
				validateForCount(uniqueProperties, errors, dataObject, false);
			}
			return;
		}

		if (uniqueProperties.size() > 1) {
			Stream.of(dataObjects).forEach(dataObject -> validateForCount(uniqueProperties, errors, dataObject, true));
		} else {

			int batchSize = 1000;
			if (dataObjects.length > batchSize) {
				List<Object[]> pages = PageUtils.getAllPageDatas(batchSize, dataObjects);
				for (Object[] pageDataObjects : pages) {
					validateForBatch(uniqueProperties.get(0), pageDataObjects, uniqueValueGroup, errors);
				}
			} else {
				validateForBatch(uniqueProperties.get(0), dataObjects, uniqueValueGroup, errors);
			}
		}
	}

	private void validateForBatch(Column uniqueProperty, Object[] dataObjects, UniqueValueGroup uniqueValueGroup, ValidationErrors errors) {
		UniquePropertyValidation validation = getValidation();
		if (getRepository() == null) {
			ObjectError error = validation.createRepositoryNullError();
			errors.addError(error);
			return;
		}
		QueryFilter queryFilter = buildQueryFilterForBatch(uniqueProperty, dataObjects);
		// No object had a value in this column, so no query is sent.
		if (!queryFilter.hasFilter()) {
			return;
		}

		getRepository().setSkipCache();// skip cache.
		List rows = getRepository().query(queryFilter);
		getRepository().removeSkipCache();

		// Stored values are keyed as the group keys are (attrCode in front in single-value mode).
		Set<String> uniqueValuesFromDB = new HashSet<>(16);
		for (Object row : rows) {
			String value = getDataObjectUniqueValue(Collections.singletonList(uniqueProperty), row);
			if (value == null) {
				continue;
			}
			uniqueValuesFromDB.add(value);
		}

		if (CollectionUtils.isEmpty(uniqueValuesFromDB)) {
			return;
		}

		// Each value found in storage rejects every object in its group.
		for (String uniqueValue : uniqueValueGroup.getUniqueValues()) {
			if (uniqueValuesFromDB.contains(uniqueValue)) {
				List<Object> objects = uniqueValueGroup.get(uniqueValue);
				for (Object dataObject : objects) {
					errors.addError(validation.createUniquePropertyExistError(dataObject, Collections.singletonList(uniqueProperty)));
				}
			}
		}
	}

	private QueryFilter buildQueryFilterForBatch(Column uniqueProperty, Object[] dataObjects) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		// Paging is cleared so the query returns every matching row, not just a first page.
		queryFilter.setPage(null);// clean page.

		// A single IN filter is added, on the column name from getName, while values are read from
		// the object by attrCode.
		DefaultFieldLogic fieldLogic = new DefaultFieldLogic(FieldRelation.OR);
		queryFilter.setFieldLogic(fieldLogic);

		List<Object> uniqueValues = new ArrayList<>(dataObjects.length);
		for (Object dataObject : dataObjects) {
			Object value = ReflectUtil.getFieldValue(dataObject, uniqueProperty.getAttrCode());
			// Empty values are left out of the IN list; if all are empty no filter is added and
			// the caller skips the query.
			if (BeanUtils.isEmpty(value)) {
				continue;
			}
			uniqueValues.add(value);
		}

		if (!CollectionUtils.isEmpty(uniqueValues)) {
			queryFilter.addFilter(uniqueProperty.getName(), uniqueValues, QueryOP.INSTEAD_IN);
		}

		return queryFilter;
	}

	private boolean validateForCount(List<Column> uniqueProperties, ValidationErrors errors, Object dataObject, boolean parallel) {
		boolean exist = false;
		List datas = null;
		// The default query runs only when no custom lookup is set for the current mode; with a
		// lookup, datas stays null and the lookup decides.
		if ((isUpdate() && getExistInDBExecutionForUpdate() == null) || (!isUpdate() && getExistInDBExecutionForInsert() == null)) {
			QueryFilter queryFilter = buildQueryFilter(uniqueProperties, dataObject);
			if (!queryFilter.hasFilter()) {
				return false;
			}
			getRepository().setSkipCache();// skip cache.
			datas = getRepository().query(queryFilter);
			getRepository().removeSkipCache();
			// No stored match means no clash.
			if (BeanUtils.isEmpty(datas)) {
				return false;
			}
		}

		// 对于update操作，需要进行查询对象本身是否在查询结果中,不存在说明主键已经变更了
		if (isUpdate()) {
			if (getExistInDBExecutionForUpdate() == null) {
				// A single match that is the object's own row is not a clash; e.g. updating id 7
				// and finding id 7 passes, finding id 9 fails.
				if (datas.size() == 1) {
					Object oldObject = datas.get(0);
					Object newId = ReflectUtil.getFieldValue(dataObject, getValidation().getPkProperty().getAttrCode());
					Object oldId = ReflectUtil.getFieldValue(oldObject, getValidation().getPkProperty().getAttrCode());
					exist = !oldId.equals(newId);
				} else {
					exist = true;// 存在多个，肯定有更新前存在的值
				}
			} else {
				getRepository().setSkipCache();// skip cache.
				exist = getExistInDBExecutionForUpdate().apply(dataObject);
				getRepository().removeSkipCache();
			}

			if (exist) {
				// Update clashes are reported with the concurrent error, inserts with the exist
				// error.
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
			if (getExistInDBExecutionForInsert() == null) {
				// Without a lookup, reaching here means the query found rows, so the value already
				// exists.
				exist = true;
			} else {
				getRepository().setSkipCache();// skip cache.
				exist = getExistInDBExecutionForInsert().apply(dataObject);
				getRepository().removeSkipCache();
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

		// The result is always false; the outcome is carried only by errors.
		return false;
	}

	private QueryFilter buildQueryFilter(List<Column> uniqueProperties, Object dataObject) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);// clean page.

		// AND joins the columns as one key; in single-value mode each pass holds one column, so OR
		// gives the same query there.
		FieldRelation relation = FieldRelation.AND;
		if (getSingleUniqueValue()) relation = FieldRelation.OR;

		DefaultFieldLogic fieldLogic = new DefaultFieldLogic(relation);
		queryFilter.setFieldLogic(fieldLogic);

		for (Column uniqueProperty : uniqueProperties) {
			Object value = ReflectUtil.getFieldValue(dataObject, uniqueProperty.getAttrCode());
			// Empty values add no condition, so a compound key with one empty column matches on
			// the other columns only.
			if (BeanUtils.isEmpty(value)) {
				continue;
			}
			queryFilter.addFilter(uniqueProperty.getName(), value, QueryOP.EQUAL);
		}

		return queryFilter;
	}

	private void clearContext() {
		// Releases this thread's reservations from the shared map before the references are
		// dropped.
		Set<String> contextUniqueValueSetValue = contextUniqueValueSet.get();
		if (contextUniqueValueSetValue != null) {
			Iterator<String> ite = contextUniqueValueSetValue.iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				uniqueValueMap.get().remove(key);
			}
		}

		// singleUniqueValue, isTenantUnique and isSkip are not removed here and keep their values
		// on this thread.
		uniqueValueMap.remove();
		contextUniqueValueSet.remove();

		validation.remove();
		repository.remove();
		isUpdate.remove();
		fullEntityName.remove();
		existInDBExecutionForInsert.remove();
		existInDBExecutionForUpdate.remove();
	}

	private void createFullEntityName() {
		fullEntityName.set(getValidation().getFullName());
	}

	private UniqueValueGroup buildUniqueValueGroup(List<Column> uniqueProperties, Object[] dataObjects, ValidationErrors errors) {
		UniqueValueGroup uniqueValueGroup = new UniqueValueGroup();

		// Objects with no value in any unique column get no key and so are not checked further.
		Stream.of(dataObjects).forEach(o -> {
			String value = getDataObjectUniqueValue(uniqueProperties, o);
			if (StringUtil.isNotBlank(value)) {
				List<Object> list = uniqueValueGroup.get(value);
				if (list == null) {
					list = new ArrayList<>();
					uniqueValueGroup.put(value, list);
				}
				list.add(o);
			}
		});

		// validate multiple error
		for (Map.Entry<String, List<Object>> entry : uniqueValueGroup.entrySet()) {
			List<Object> group = entry.getValue();
			// Each object in a repeated group gets an error, so two objects sharing "A" give two
			// errors.
			if (group.size() > 1) {
				final UniquePropertyValidation validation = getValidation();
				for (Object dataObject : group) {
					ObjectError createError = validation.createUniquePropertyMultipleError(dataObject);
					errors.addError(createError);
				}
			}
		}

		return uniqueValueGroup;
	}

	private String getDataObjectUniqueValue(List<Column> uniqueProperties, Object dataObject) {
		List<String> valueList = new ArrayList<>(uniqueProperties.size());
		boolean hasValue = false;
		for (Column uniqueProperty : uniqueProperties) {
			Object value = ReflectUtil.getFieldValue(dataObject, uniqueProperty.getAttrCode());
			if (BeanUtils.isEmpty(value)) {
				continue;
			}
			if (getSingleUniqueValue()) {
				// The attrCode prefix keeps different columns apart in the shared map, which is
				// keyed per validation rather than per column, e.g. "codeA" versus "nameA".
				valueList.add(uniqueProperty.getAttrCode() + value);
			} else {
				valueList.add(String.valueOf(value));
			}
			hasValue = true;
		}
		// Null when every column is empty, which tells callers to skip the object or row.
		if (!hasValue) {
			return null;
		}
		// E.g. code "A" and type "B" in combined mode give "A,B"; with type empty the result is
		// just "A".
		return String.join(",", valueList);
	}

	private void createUniqueValueMap() {
		// The map is requested by a key built from the entity and validation names, so other
		// validations use a different key.
		uniqueValueMap.set(collectionManager.getMap(genValueMapKey()));
	}

	private String genValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY + ":" + getFullEntityName() + ":" + getValidation().getName();
	}

	/**
	 * Maps each unique-value string to the objects carrying it, in input order.
	 */
	private static class UniqueValueGroup extends HashMap<String, List<Object>> {
		private static final long serialVersionUID = 1L;

		String[] getUniqueValues() {
			// Sorted, so values are reserved and checked in a fixed order; keys come only from
			// non-blank values, so the null filter removes nothing here.
			return keySet().stream().filter(value -> value != null).sorted().toArray(String[]::new);
		}
	}
}
