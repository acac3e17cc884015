package com.lc.ibps.example;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A short host application: once the context is up (and the start-up scripts have run), it creates
 * one row through the DAO and prints the rows it reads back through a QueryFilter.
 */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
			NoteDao noteDao = context.getBean(NoteDao.class);
			NoteQueryDao noteQueryDao = context.getBean(NoteQueryDao.class);

			Note note = new Note();
			note.setName("created at start-up");
			noteDao.create(note);

			DefaultQueryFilter queryFilter = new DefaultQueryFilter();
			queryFilter.setPage(null);
			queryFilter.addFilter("create_by_", "system,admin", QueryOP.IN);
			List<Note> notes = noteQueryDao.queryByQueryFilter(queryFilter);
			System.out.println("Rows of example_note: " + notes.size());
			for (Note row : notes) {
				System.out.println(row.getId() + " | " + row.getName() + " | " + row.getCreateBy() + " | " + row.getCreateTime());
			}
		}
	}
}
