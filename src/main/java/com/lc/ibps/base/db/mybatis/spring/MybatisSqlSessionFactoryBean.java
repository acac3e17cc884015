package com.lc.ibps.base.db.mybatis.spring;

import cn.hutool.core.util.XmlUtil;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;

/**
 * SqlSessionFactoryBean that takes its mapper XML files from mapping-all files. Each such file
 * lists resource patterns, one per &lt;location&gt; element, for example
 * &lt;location&gt;classpath*:mapper/**&#47;*.xml&lt;/location&gt;; every resource they match is
 * loaded as a mapper.
 */
public class MybatisSqlSessionFactoryBean extends SqlSessionFactoryBean {
	private Resource[] mappingAllLocation;

	public void setMappingAllLocation(Resource[] mappingAllLocation) {
		this.mappingAllLocation = mappingAllLocation;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (mappingAllLocation != null) {
			setMapperLocations(resolveMapperLocations());
		}
		super.afterPropertiesSet();
	}

	/**
	 * A file matched by several patterns is loaded once.
	 */
	private Resource[] resolveMapperLocations() throws Exception {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		Set<Resource> resources = new LinkedHashSet<>();
		for (Resource mappingAll : mappingAllLocation) {
			try (InputStream in = mappingAll.getInputStream()) {
				for (Element location : XmlUtil.getElements(XmlUtil.readXML(in).getDocumentElement(), "location")) {
					String pattern = location.getTextContent().trim();
					if (!pattern.isEmpty()) {
						for (Resource resource : resolver.getResources(pattern)) {
							resources.add(resource);
						}
					}
				}
			}
		}
		return resources.toArray(new Resource[0]);
	}
}
