insert into example_note (id_, name_, create_by_) values ('1', 'first row, from the start-up DML', 'system');
