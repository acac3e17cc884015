insert into example_upgrade (hash_, time_, cause_) values (?, ?, ?)
