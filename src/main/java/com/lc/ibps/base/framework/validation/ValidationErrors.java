package com.lc.ibps.base.framework.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.validation.ObjectError;

/**
 * Errors collected by one validation run. An error made for a data object wraps that object
 * (ObjectError.wrap), which is how filterValidObjects knows which objects failed. Not
 * synchronized: parallel callers synchronize on this object.
 */
public class ValidationErrors {

	private final List<ObjectError> errors = new ArrayList<>();

	public boolean hasError() {
		return !errors.isEmpty();
	}

	public void addError(ObjectError error) {
		errors.add(error);
	}

	public void addErrors(List<ObjectError> errors) {
		this.errors.addAll(errors);
	}

	/**
	 * The objects, in order, that no error wraps. Objects are matched by identity.
	 */
	public <T> List<T> filterValidObjects(List<T> dataObjects) {
		Set<Object> invalidObjects = Collections.newSetFromMap(new IdentityHashMap<>());
		for (ObjectError error : errors) {
			if (error.contains(Object.class)) {
				invalidObjects.add(error.unwrap(Object.class));
			}
		}
		return dataObjects.stream().filter(o -> !invalidObjects.contains(o)).collect(Collectors.toList());
	}

	/**
	 * The error messages, one per line.
	 */
	@Override
	public String toString() {
		return errors.stream().map(ObjectError::getDefaultMessage).collect(Collectors.joining("\n"));
	}
}
